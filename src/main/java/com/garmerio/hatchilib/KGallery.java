package com.garmerio.hatchilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The gallery of the background chooser. Each background fills the whole gallery, so a fling
 * moves by one background only instead of flying past several.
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
	 * The selection jumps there without the gallery's scroll animation, and the selection listener
	 * hears of it as usual.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int position = getSelectedItemPosition() + ((velocityX > 0) ? -1 : 1);
		if (position >= 0 && position < getCount())
			setSelection(position);
		return true;
	}
}
