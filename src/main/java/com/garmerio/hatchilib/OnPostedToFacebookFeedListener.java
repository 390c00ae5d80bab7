/*
 * Callback for when a post to a Facebook feed succeeds.
 */
package com.garmerio.hatchilib;

public interface OnPostedToFacebookFeedListener {
	void onSuccessfullyPostedToFeed();
}
