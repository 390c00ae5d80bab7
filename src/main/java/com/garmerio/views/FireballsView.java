/*
 * Animates two fireballs flying in from opposite edges and meeting in the middle, then reports
 * completion through OnFinishedListener. startAnim picks a small, medium, large or extra-large
 * bitmap pair for each side from its fire value, then start() begins the run. onDraw drives the
 * motion: each frame updatePoint advances a shared x position by elapsed time, and the opponent's
 * ball is drawn at that same x on a horizontally mirrored canvas. Separately, the mTick runnable
 * flips mFlip every 250 ms to alternate the two frames of each fireball.
 */
package com.garmerio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.garmerio.hatchilib.R;

public class FireballsView extends View {

	/**
	 * Called once, from stop(), when the two fireballs have met.
	 */
	public interface OnFinishedListener {
		public void onFinished();
	}
	
	/**
	 * Milliseconds to cross the full view width: mSpeed is width / 5000 px per ms, so a 1000 px
	 * view moves 0.2 px per ms.
	 */
	private static final int SPEED = 5000;
	
	private int mWidth;
	private int mHeight;
	
	private boolean mFlip;
	private boolean mAnim;
	
	private float mSpeed;
	private long mLastTime;
	
	private OnFinishedListener mListener;
	
	Bitmap mYourFireBall_1;
	Bitmap mYourFireBall_2;
	Bitmap mOpponentsFireBall_1;
	Bitmap mOpponentsFireBall_2;
	
	private float mYourPosition;
	
	Handler mHandler = new Handler();
	boolean mSetup;
	
	/**
	 * Toggles the animation frame four times a second and reposts itself until stop() or detaching
	 * removes it.
	 */
	Runnable mTick = new Runnable() {
		
		@Override
		public void run() {
			mFlip = !mFlip;
			mHandler.postDelayed(this, 250);
		}
	};
	
	public FireballsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both sides must be set before start(), because updatePoint and onDraw read both bitmap
	 * pairs.
	 */
	public void startAnim(int yourFire, int theirFire, OnFinishedListener listener) {

		mListener = listener;
		
		setFireBalls(true, yourFire);
		setFireBalls(false, theirFire);
		
		start();
	}
	
	private void setFireBalls(boolean you, int fire) {
		
		int imageResource_1 = R.drawable.fireball_s_1;
		int imageResource_2 = R.drawable.fireball_s_2;
		// Thresholds give four sizes: 80 gives extra-large, 60 large, 30 medium, and 25 or less
		// keeps the small default.
		if(fire > 75) {
			imageResource_1 = R.drawable.fireball_xl_1;
			imageResource_2 = R.drawable.fireball_xl_2;
		}
		else if(fire > 50) {
			imageResource_1 = R.drawable.fireball_l_1;
			imageResource_2 = R.drawable.fireball_l_2;
		}
		else if(fire > 25) {
			imageResource_1 = R.drawable.fireball_m_1;
			imageResource_2 = R.drawable.fireball_m_2;
		}
		
		if(you) {
			mYourFireBall_1 = BitmapFactory.decodeResource(getResources(), imageResource_1);
			mYourFireBall_2 = BitmapFactory.decodeResource(getResources(), imageResource_2);
		}
		else {
			mOpponentsFireBall_1 = BitmapFactory.decodeResource(getResources(), imageResource_1);
			mOpponentsFireBall_2 = BitmapFactory.decodeResource(getResources(), imageResource_2);
		}

		// Runs after each side is set, so the ball begins exactly one bitmap width off the left
		// edge.
		mYourPosition = -mYourFireBall_1.getWidth();
	}
	
	private void updatePoint() {

		long currentTime = System.currentTimeMillis();

		// A zero time marks the first frame after start(), which only records the clock so that no
		// movement is applied for an unknown gap.
		if(mLastTime != 0) {
			
			int midpoint = mWidth/2;
			// The balls touch when each has travelled to the midpoint minus half their combined
			// widths; with width 1000 and balls of 100 and 60 px the run stops once x passes 420.
			int halfWidth = (mYourFireBall_1.getWidth() + mOpponentsFireBall_1.getWidth())/2;

			if(mYourPosition > midpoint - halfWidth) {
				stop();
			}
			else {
				float moveAmount = mSpeed * (currentTime-mLastTime);
				mYourPosition += moveAmount;
			}
		}

		mLastTime = currentTime;
	}
	
	private void start() {
		mAnim = true;
		mLastTime = 0;
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
		invalidate();
	}

	private void stop() {
		mAnim = false;
		mHandler.removeCallbacks(mTick);
		if(mListener != null) mListener.onFinished();
	}
		
    @Override
    public void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);

    	if(!mSetup) {
    		mWidth = this.getWidth();
    		mHeight = this.getHeight();
        	// Size is read on the first draw rather than in the constructor, because the view has
        	// no width or height before layout.
        	mSpeed = mWidth/(float)SPEED;
    		mSetup = true;
    	}

    	if(mAnim) {
        	updatePoint();
        	
        	// The opponent uses the opposite frame from ours, so the two balls never show the same
        	// frame together.
        	Bitmap yourBitmap = (mFlip) ? mYourFireBall_1 : mYourFireBall_2; 
        	canvas.drawBitmap(yourBitmap, mYourPosition, mHeight/2 - mYourFireBall_1.getHeight()/2, null);

        	// Mirroring around the centre makes the same x value place the opponent's ball the
        	// same distance from the right edge, facing left.
        	canvas.scale(-1, 1, mWidth/2, mHeight/2);
        	
        	Bitmap theirBitmap = (mFlip) ? mOpponentsFireBall_2 : mOpponentsFireBall_1;
        	canvas.drawBitmap(theirBitmap, mYourPosition, mHeight/2 - mOpponentsFireBall_1.getHeight()/2, null);
        	
        	// Requests the next frame while animating; once stop() clears mAnim the balls are no
        	// longer drawn.
        	invalidate();
    	}
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mTick);
	}
}
