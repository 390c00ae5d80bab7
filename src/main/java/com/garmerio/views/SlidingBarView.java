/*
 * Draws a marker that bounces back and forth across a fixed background bar, and reports how far
 * the marker's centre is from the bar's centre. onMeasure sizes the view to the background bitmap
 * and derives the speed, toggleAnim starts or pauses the motion, and onDraw advances the marker by
 * elapsed time and redraws continuously.
 */
package com.garmerio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.garmerio.hatchilib.R;

public class SlidingBarView extends View {

	/**
	 * Milliseconds to cover the bar's width: mSpeed is width / 750 px per ms.
	 */
	private static final int SPEED = 750;
	
	private int mWidth;
	private int mSlideWidth;

	private float mSlidePosition;
	
	private boolean mGoingRight = true;
	private boolean mAnim;
	
	private float mSpeed;
	private long mLastTime;
	
	Bitmap mBackground;
	Bitmap mSlidePoint;
	
	public SlidingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.slider_background);
		mSlidePoint = BitmapFactory.decodeResource(getResources(), R.drawable.slider_point);
	}

	private void updatePoint() {

		long currentTime = System.currentTimeMillis();

		// A zero time skips movement on the first frame after toggling, so time spent paused is
		// not added as a jump.
		if(mLastTime != 0) {
			
			float moveAmount = mSpeed * (currentTime-mLastTime);

			if(mGoingRight) {
				mSlidePosition += moveAmount;

				// At either end the marker is clamped to the edge and its direction reversed.
				if(mSlidePosition + mSlideWidth >= mWidth) {
					mSlidePosition = mWidth - mSlideWidth;
					mGoingRight = false;
				}
			}
			else {
				mSlidePosition -= moveAmount;

				if(mSlidePosition <= 0) {
					mSlidePosition = 0;
					mGoingRight = true;
				}
			}
		}

		mLastTime = currentTime;
	}
	
	public boolean toggleAnim() {
		mAnim = !mAnim;
		// Resetting the clock here means resuming does not include the time spent paused.
		mLastTime = 0;
		return mAnim;
	}
	
	/**
	 * Returns 0 when the marker is centred and grows toward either end; with width 300, a 20 px
	 * marker at 140 has its centre at 150, giving 0.
	 */
	public int getValue() {
		
		int midPoint = mWidth/2;
		int sliderDistance = midPoint - ((int) mSlidePosition+mSlideWidth/2);
		return Math.abs(sliderDistance); 
	}
	
	@Override
    public void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);

    	if(mAnim) updatePoint();

    	canvas.drawBitmap(mBackground, 0, 0, null);
    	canvas.drawBitmap(mSlidePoint, mSlidePosition, 0, null);

    	// Redraws every frame even when paused, so the marker stays visible at its last position.
    	invalidate();
    }

	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
	    // The requested measure specs are ignored; the view is always exactly the background
	    // bitmap's size.
	    setMeasuredDimension(mBackground.getWidth(), mBackground.getHeight());
	    mWidth = mBackground.getWidth();
	    mSlideWidth = mSlidePoint.getWidth();
        mSpeed = mWidth/(float)SPEED;
	}
}
