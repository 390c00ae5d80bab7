/*
 * Draws the pet for the sanctuary page. On each draw it decodes the frame bitmap named from
 * SanctuaryActivity_2's static petType and _index, scales it to fill most of the view and draws
 * the eye string over it. The eye height comes from MainActivity.getEyesHeight, and the static
 * MOVEMENT offset shifts the eyes down on alternate frames.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class SanctuaryView_2 extends View{

	private TextView eyes;
	public static int EYE_COLOR = Color.BLACK;
	private float pet_eyes_position;
	private Context mContext;
	private Typeface eyeFont;
	Paint paint, paint2;
	int eyeSize = 10;
	private String EYE_TYPE = "o_o";
	/**
	 * Pixels added to the eye baseline; SanctuaryActivity_2's handler sets it to 0 or 13.
	 */
	public static int MOVEMENT = 0;


	public SanctuaryView_2(Context context) {
		super(context);
		mContext =context;
		paint = new Paint();
		paint2 = new Paint();
		eyeFont = Typeface.createFromAsset(mContext.getAssets(),"pixelated.ttf");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		// The body fills the view less a fifteenth of its width and a fifth of its height, so a
		// 300x500 view gives a 280x400 bitmap, drawn centred and touching the bottom edge.
		int scaledBody_w = getWidth() - getWidth()/15;
		int scaledBody_h = getHeight() - getHeight()/5;
		int width = getWidth();
		int height = getHeight();
		int width_2 = width / 2;
		// Decoded on every draw so it always shows the current type and frame; the decoded
		// original is recycled once the scaled copy exists.
		Bitmap sample = BitmapFactory.decodeResource(getResources(), AssetMapping.getResource(SanctuaryActivity_2.petType+SanctuaryActivity_2._index+".png"));
		pet_eyes_position = MainActivity.getEyesHeight(SanctuaryActivity_2.petState, SanctuaryActivity_2.petType);
		float scaleWidth = ((float) scaledBody_w) / sample.getWidth();
		float scaleHeight = ((float) scaledBody_h) / sample.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bmp = Bitmap.createBitmap(sample, 0, 0, sample.getWidth(),
				sample.getHeight(), matrix, true);
		sample.recycle();
		canvas.drawBitmap(bmp, width_2 - (bmp.getWidth() / 2), height - (bmp.getHeight() ), paint2);

		paint.setColor(EYE_COLOR);
		paint.setTextSize(width / eyeSize);
		paint.setTypeface(eyeFont);
		// x is the centre less (width/eyeSize)/1.55, where the first division is in integers, so
		// width 300 gives 150 - 30/1.55 ≈ 130.6. y divides the bitmap height by the eye position,
		// so a value of 2 gives 500 - 400/2 = 300, plus MOVEMENT.
		canvas.drawText(EYE_TYPE,(float)( width_2 - ((width / eyeSize) / 1.55)),height - (int) (bmp.getHeight() / pet_eyes_position) + MOVEMENT, paint);
	}

}
