/*
 * Draws one ball sprite per draw: it decodes the ball chosen by MainActivity.playingIndex, scales
 * it relative to the view size, recycles the source, and draws it near the left edge at a height
 * driven by MainActivity.BALL_VERTICAL_MOVEMENT.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public class PlayView extends View {

	private Context mContext;

	public PlayView(Context context) {
		super(context);

		mContext = context;
	}

	private Bitmap sample = null;

	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int w = this.getWidth();
		int h = this.getHeight();

		int scaledBody_w = this.getWidth() / 18;
		int scaledBody_h = this.getHeight() / 18;
		int test = w / 6;
		int h_2 = h / 2;
		// Integer division runs before the cast: h 600 gives 300 / 12 = 25.
		float h_3_4 = (float) (h_2 / 12);

		try {
			sample = BitmapFactory.decodeResource(this.getResources(),
					AssetMapping.getResource("ball" + MainActivity.playingIndex + ".png"));

			// The ball spans 2.45/18 of each view dimension, about 82 px in a 600 px view.
			float scaleWidth = ((float) scaledBody_w / sample.getWidth()) * 2.45f;
			float scaleHeight = ((float) scaledBody_h / sample.getHeight()) * 2.45f;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap bmp = Bitmap.createBitmap(sample, 0, 0, sample.getWidth(),
					sample.getHeight(), matrix, false);
			sample.recycle();
			canvas.drawBitmap(bmp, w / 11, h - h / 2 + (MainActivity.BALL_VERTICAL_MOVEMENT * (h_3_4))
					- (1 * ((MainActivity.getEyesViewHeight()) / 46)), new Paint());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
