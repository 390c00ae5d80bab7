/*
 * Draws a dead pet. The first sprite of the given pet type is stretched to most of the view and
 * anchored bottom-centre. Two lines of text in a pixel font go on top of it: x marks over the eyes
 * and an underscore mouth below them.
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

public class DeadView extends View {

	/**
	 * Used only for the text; paint2 draws the sprite with default settings.
	 */
	Paint paint;
	Typeface mFont;
	Paint paint2;
	private Context mContext;
	private String mPetType;
	private Bitmap mBitmap = null;

	public DeadView(Context context, String pet_type) {
		super(context);

		mPetType = pet_type;
		mContext = context;
		paint = new Paint();
		paint2 = new Paint();
		// The pixel font is loaded from assets once, when the view is built, and not on each draw.
		mFont = Typeface.createFromAsset(mContext.getAssets(), "pixelated.ttf");
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Target sprite size is 14/15 of the view width and 4/5 of its height; for a 300x500 view
		// that is 280x400.
		int scaledBody_w = getWidth() - getWidth() / 15;
		int scaledBody_h = getHeight() - getHeight() / 5;

        final int width = getWidth();
        final int height = getHeight();
        final int width_2 = width / 2;
        final int height_4 = height / 4;

        // Decoded and scaled on every draw. The source is recycled once a scaled copy exists; with
        // a scale of one, createBitmap returns the source itself, which is drawn.
        Bitmap sample = BitmapFactory.decodeResource(getResources(), AssetMapping.getResource(mPetType + "1.png"));

        // Width and height are scaled separately, so the sprite's aspect ratio is not kept.
        float scaleWidth = ((float) scaledBody_w) / (sample.getWidth());
        float scaleHeight = ((float) scaledBody_h) / (sample.getHeight());

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap bmp = Bitmap.createBitmap(sample, 0, 0, sample.getWidth(), sample.getHeight(), matrix, true);
        if (bmp != sample) {
            sample.recycle();
        }

        // Draw the resource
        canvas.drawBitmap(bmp, (width_2 - bmp.getWidth() / 2) , (height - bmp.getHeight()), paint2);

		// Despite its name, this is a ninth of the scaled sprite width; for a 280-pixel sprite it
		// is 31, and the text starts 20 pixels (31/1.5) left of centre.
		int width_10 = bmp.getWidth() / 9;

		paint.setColor(Color.BLACK);
		// Text size is a tenth of the view width, for example 30 for a 300-pixel view.
		paint.setTextSize(width/10);
		paint.setTypeface(mFont);

		// The eyes baseline sits the sprite height divided by MainActivity.pet_eyes_position above
		// the view bottom, so that field sets how high the x marks sit on the sprite.
		canvas.drawText("x      x", getWidth() / 2 - (int) (width_10/1.5),
				height - (int)(bmp.getHeight()/MainActivity.pet_eyes_position)+0, paint);
		// The mouth line goes 12 pixels below the eyes and 2 pixels further right, in fixed pixels
		// that do not scale with the view.
		canvas.drawText("    _ ", getWidth() / 2 - (int) (width_10/1.5)+2,
				height - (int)(bmp.getHeight()/MainActivity.pet_eyes_position)+12, paint);
	}
}
