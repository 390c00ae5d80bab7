/*
 * Captures the activity's content view as a JPEG on external storage, at a fixed path that
 * getScreenshotPath also gives to other code. takeScreenshot returns whether the file was written.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotTaker {

	private Activity activity;
	
	public static String getScreenshotPath() {
		return (Environment.getExternalStorageDirectory() + "/hatchi_image.jpg");
	}
	
	public ScreenshotTaker(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Writes only when external storage reports MEDIA_MOUNTED; otherwise, or when opening or
	 * writing the file throws IOException, it returns false.
	 */
	public boolean takeScreenshot() {
		boolean foundGreatSuccess = false;
		
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	View rootView = activity.findViewById(android.R.id.content);
			
			// Enabling the drawing cache before reading it lets getDrawingCache return a bitmap of
			// the view as it is currently drawn.
			rootView.setDrawingCacheEnabled(true);
			Bitmap bitmap = rootView.getDrawingCache();
			try {
				FileOutputStream out = new FileOutputStream(getScreenshotPath());
				// Quality 95 on the 0 to 100 JPEG scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
				foundGreatSuccess = true;
	        } catch (IOException e) {
	            Log.e("Hatchi", "Failed to take screenshot: " + getScreenshotPath(), e);
	        }
	    }
	    
		return foundGreatSuccess;
    }

}
