package com.garmerio.hatchilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The gallery of the background chooser. Each background fills the whole gallery, so a fling
 * moves by one background only, the way the arrow keys do, instead of flying past several.
 */
public class KGallery extends Gallery {

	public KGallery(Context context) {
		super(context);
	}

	public KGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A fling to the right shows the previous background and a fling to the left the next one.
	 * The move goes through the key handling, so the selection listener hears of it as usual.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = (velocityX > 0) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
