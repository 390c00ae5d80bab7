/*
 * A view that draws the wave image stretched to its full width and one eighteenth of its height.
 * The image goes at a vertical offset of MainActivity.cleanIndex steps, each one eleventh of the
 * height. Each onDraw decodes the resource, builds a scaled bitmap, recycles the decoded original
 * and draws the scaled one 5 px from the left edge.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public class CleanView extends View{
    private Context mContext;
	private Bitmap sample = null;
	
    public CleanView(Context context) {
		   super(context);
		   mContext = context;
		}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: on a 720 x 1100 px view, smallStep is 100 and the wave is scaled to 720 x 61
		// (1100/18 truncated), so with cleanIndex 3 it is drawn at y=300.
		int smallStep = (this.getHeight()/11);
		int scaledBody_w = this.getWidth(); 
		int scaledBody_h = (this.getHeight()/18);
		int scaledBody_wo = this.getWidth()/12;
		
		int resource = 0;
		try{
			resource = AssetMapping.getResource("wave.png");
			
			sample = BitmapFactory.decodeResource(getResources(), resource);
	
			
			float scaleWidth = ((float) scaledBody_w) / sample.getWidth();
			float scaleHeight =  ((float) scaledBody_h) / sample.getHeight();
			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);
			// recreate the new Bitmap
	 		Bitmap bmp = Bitmap.createBitmap(sample, 0, 0, sample.getWidth(), sample.getHeight(), matrix, true);
	 		
	 		sample.recycle();
			
	 		canvas.drawBitmap(bmp, 5, smallStep*MainActivity.cleanIndex, new Paint());
			
		}catch(Exception ex)
		{
			// Any failure in mapping, decoding or scaling is printed, and the frame is drawn
			// without the wave.
			ex.printStackTrace();
		}
				
		
		
	}
	
	
}
