/*
 * Holds an achievement's numeric ID and its two description string-resource IDs.
 */
package com.garmerio.hatchilib;

public class Achievement {
	int mId;
	int mGplus_id; 
	int mFacebook_id;
	
	public Achievement(int id, int plus_id, int fb_id){
		mId = id;
		mGplus_id = plus_id;
		mFacebook_id =fb_id;
	}
}
