/*
 * Draws a Hatchi: its body bitmap tinted with the creature's colour, and its eyes as text in a
 * pixel-style font. Setup is deferred to the first onDraw after each setHatchi, since it needs the
 * view's measured size to build bitmaps, scale factors, grid pixel sizes and the eye height.
 * Subclasses change mScale, mAnimated, mHatchiImage and mEyeYPosition to zoom or animate it.
 */
package com.garmerio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.garmerio.hatchilib.Constants;
import com.garmerio.hatchilib.Hatchi;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.MainActivity;

public class HatchiView extends View {

	/**
	 * Divisor of the image width that gives the eye text size, so a 200 px image gets 20 px eyes.
	 */
	private static final int EYE_SIZE = 10;
	
	/**
	 * The body image is treated as a grid 51 cells wide and 47.65 high; mPixelWidth and
	 * mPixelHeight are the size of one cell, used to nudge the body and eyes.
	 */
	private static final float GRID_X_VALUE = 51;
	private static final float GRID_Y_VALUE = 47.65f;

	private float mScale = 1;

	public Bitmap mHatchiImage;
	public Hatchi mHatchi;
	public float mEyeYPosition;
	public boolean mAnimated;
	
	public boolean mSetup;
	public int mWidth;
	public int mHeight;
	float mScaleWidth;
	float mScaleHeight;
	float mPixelWidth;
	float mPixelHeight;
	
	private Paint mBodyPaint;
	private Paint mEyePaint;

	private boolean mBlackWhite;

	public HatchiView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Hatchis hatchis = new Hatchis(context);
		// Starts with the current saved Hatchi and neutral eyes so the view can draw before
		// setHatchi is called.
		mHatchi = hatchis.getCurrentHatchi(); 

		mHatchi.setEyeType("o_o");

		mBodyPaint = new Paint();
		
		mEyePaint = new Paint();
		mEyePaint.setTextAlign(Paint.Align.CENTER);

		Typeface font = Typeface.createFromAsset(context.getAssets(), "pixelated.ttf");
		mEyePaint.setTypeface(font);
	}

	public void switchBlackToWhite() {
		mBlackWhite = true;
	}
	
	/**
	 * Clearing mSetup makes the next draw rebuild bitmaps, tints and eye position for the new
	 * Hatchi.
	 */
	public void setHatchi(Hatchi hatchi) {
		mHatchi = hatchi;
		mSetup = false;
		invalidate();
	}

	public void setHatchiImage(Bitmap image) {
		mHatchiImage = image;
	}
	
	private void setup() {
		
		mWidth = this.getWidth();
		mHeight = this.getHeight();

		// Bitmaps are built for the view's size, and animated views ask for both frames; the first
		// day-time frame is shown initially.
		mHatchi.setBitmaps(getContext(), mAnimated, mWidth, mHeight);
		mHatchiImage = mHatchi.mDayTimeImage1;
		
		mScaleWidth = (mWidth*1.0f)/mHatchiImage.getWidth();
		mScaleHeight = (mHeight*1.0f)/mHatchiImage.getHeight();

		mPixelHeight = mHatchiImage.getHeight()/GRID_Y_VALUE;
		mPixelWidth = mHatchiImage.getWidth()/GRID_X_VALUE;
		
		// Black is left untinted; any other colour is painted over the image's opaque pixels with
		// SRC_ATOP.
		if(mHatchi.mColour != Constants.colour_black) {
			mBodyPaint.setColorFilter(new PorterDuffColorFilter(mHatchi.mColour, android.graphics.PorterDuff.Mode.SRC_ATOP));
		}
		else {
			mBodyPaint.setColorFilter(null);
		}

		mEyePaint.setTextSize(mHatchiImage.getWidth()/EYE_SIZE);
		// The eye baseline sits above the bottom edge by the image height divided by a factor that
		// depends on the Hatchi's state and type.
		mEyeYPosition = mHeight - (int)(mHatchiImage.getHeight()/MainActivity.getEyesHeight(mHatchi.mState, mHatchi.mType));

		if(mHatchi.mEyeColour != Constants.colour_black) {
			mEyePaint.setColorFilter(new PorterDuffColorFilter(mHatchi.mEyeColour, android.graphics.PorterDuff.Mode.SRC_ATOP));
		}
		else {
			mEyePaint.setColorFilter(null);
		}

		mSetup = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if(!mSetup) setup();

		// Scaling about the bottom centre stretches the bitmap to the view and applies mScale
		// while keeping the feet on the bottom edge.
		canvas.scale(mScaleWidth * mScale, mScaleHeight * mScale, mWidth/2, mHeight);
		canvas.drawBitmap(mHatchiImage, mWidth/2 - mHatchiImage.getWidth()/2 - mPixelWidth, mHeight - mHatchiImage.getHeight(), mBodyPaint);

		// Dead Hatchis show "x_x" and sleeping ones "-_-"; otherwise their own eye string is
		// drawn.
		String displayEyes = (mHatchi.mIsAlive) ? 
				(mHatchi.mIsSleeping) ? "-_-" : mHatchi.mEyes
						: "x_x";

		canvas.drawText(displayEyes, (float) (mWidth/2 + mPixelWidth * 1.25) - mPixelWidth, mEyeYPosition, mEyePaint);
	}

	/**
	 * Takes effect on the next draw; it does not invalidate by itself.
	 */
	public void scaleView(float scale) {
		mScale = scale;
	}
}
