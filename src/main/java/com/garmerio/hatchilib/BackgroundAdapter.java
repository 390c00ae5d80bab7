/*
 * Supplies gallery cells for a fixed list of background drawables, one ImageView per entry of
 * mImageIds. The constructor reads the gallery item style and the display density from the
 * Context. getView picks the drawable by position, so a selected position indexes straight into
 * mImageIds.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/*
** Displays a list of backgrounds that can be selected.
*/

public class BackgroundAdapter extends BaseAdapter {
    private int mGalleryItemBackground = 0;
    private final Context mContext;
    private static final int ITEM_WIDTH = 136;
    private static final int ITEM_HEIGHT = 88;
    private final float mDensity;

    // These resources will be in the gallery
    public static final Integer[] mImageIds = { 
            R.drawable.blank,
            R.drawable.background_green,
            R.drawable.background_starburst,
            R.drawable.background_rainbow,
            R.drawable.background_beach,
            R.drawable.background_winter,
            R.drawable.background_park
    };

    public BackgroundAdapter(Context c) {
        mGalleryItemBackground = 0;
 
        mContext = c;
        TypedArray a = c.obtainStyledAttributes(R.styleable.Gallery1);
        // Reads index 0 of the obtained styleable array, keeping 0 when the theme does not define
        // it. The TypedArray is recycled right after, as the platform requires.
        mGalleryItemBackground = a.getResourceId(0, 0);
        a.recycle();
        
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        mDensity = metrics.density;
    };

    public int getCount() {
        return mImageIds.length;
    }

    public Object getItem(int position) {
        // Both the item and its id are the position itself, so listeners must look up mImageIds to
        // get the resource.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i = null;
        // Only new views get the scale type and layout parameters. A recycled view keeps those and
        // just has its image replaced.
        if (convertView == null) {
            i = new ImageView(mContext);
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            i.setLayoutParams(new Gallery.LayoutParams(
                            Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
        } else {
            i = (ImageView) convertView;
        }
        i.setImageResource(mImageIds[position]);
        return i;
    };
} // class BackgroundAdapter
