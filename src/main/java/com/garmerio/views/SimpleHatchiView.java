/*
 * Animates a Hatchi by swapping between its two day-time frames on a timer, lowering the eyes by
 * two grid cells on the second frame so they bob with the body. Clicks shorten the timer interval
 * by 50 ms each; every tick lengthens it again by 50 ms until it is back at 750 ms, and below 400
 * ms the eyes turn happy.
 */
package com.garmerio.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.garmerio.hatchilib.MainActivity;

public class SimpleHatchiView extends HatchiView {

	private static final int HAPPY_EYES_RATE = 400;
	private static final int BASE_UPDATE_RATE = 750;
	private static final int CHANGE_RATE = 50;
	private static final int EYE_MOVEMENT = 2;
	
	private int mUpdateRate = BASE_UPDATE_RATE;
	
	Handler mHandler = new Handler();
	
	/**
	 * Ticks before the parent has run setup only reschedule, since the frames and sizes do not
	 * exist yet.
	 */
	Runnable mTick = new Runnable() {
		
		@Override
		public void run() {

			if(mSetup) {
				updateHatchiImage();
				invalidate();
			}
			
			mHandler.postDelayed(this, mUpdateRate);
			
			// Example: from 750 ms, eight clicks give 350 ms; the next tick raises it to 400,
			// which is not below 400, so "^_^" is set only while the raised rate stays under 400.
			// The eyes keep that face until the rate is back at 750.
			if(mUpdateRate < BASE_UPDATE_RATE) {
				mUpdateRate += CHANGE_RATE;
				
				if(mUpdateRate < HAPPY_EYES_RATE) {
					mHatchi.mEyes = "^_^";
				}

			}
			else {
				mHatchi.mEyes = "o_o";
			}
		}
	};
	
	public SimpleHatchiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set before the first draw so setup builds both animation frames.
		mAnimated = true;
		startAnimation();
	}

	public void setClickable() {
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doClick();
			}
		});
	}
	
	/**
	 * The interval never drops below 50 ms, because a click only subtracts when more than 50
	 * remains.
	 */
	public void doClick() {
		if(mUpdateRate > CHANGE_RATE)
			mUpdateRate -= CHANGE_RATE;
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		stopAnimation();
	}
	
	void updateHatchiImage() {
		mHatchiImage = (mHatchiImage.equals(mHatchi.mDayTimeImage1)) ? mHatchi.mDayTimeImage2 : mHatchi.mDayTimeImage1;
		
		int staticValue = mHeight - (int)(mHatchiImage.getHeight()/MainActivity.getEyesHeight(mHatchi.mState, mHatchi.mType));
		// The first frame keeps the base eye height; the second moves the eyes down by two grid
		// cells.
		mEyeYPosition = staticValue + ((mHatchiImage.equals(mHatchi.mDayTimeImage1)) ? 0 : EYE_MOVEMENT * mPixelHeight);  
	}
	
	void startAnimation(){
		mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
	}
	
	void stopAnimation(){
		mHandler.removeCallbacks(mTick);
	}
}
