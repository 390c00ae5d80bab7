/*
 * Draws a Hatchi at double scale, shifting the canvas down first so the larger figure stays
 * framed; the shift is 175 dp divided by the same state- and type-dependent eye-height factor
 * HatchiView uses.
 */
package com.garmerio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.garmerio.hatchilib.MainActivity;

public class PortraitHatchiView extends HatchiView {

	public PortraitHatchiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		scaleView(2.0f);
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Translation is applied before the parent's scale, so it is measured in unscaled
		// density-independent pixels.
		canvas.translate(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175 / MainActivity.getEyesHeight(mHatchi.mState, mHatchi.mType), getResources().getDisplayMetrics()));
		super.onDraw(canvas);
	}
}
