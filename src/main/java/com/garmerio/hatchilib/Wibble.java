/*
 * Draws a PetViewForWidgetNew into a new bitmap sized exactly to the widget. The latest bitmap is
 * kept in the static bmp, and isNew is cleared after the first render.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Renders a widget pet view into a bitmap of the given widget size.
 */
public class Wibble {
	static Bitmap bmp;
	static boolean isNew=true;
	
	static Bitmap getBitmap(Context context, int widgetId, Point widgetSize) {
		float density = context.getResources().getDisplayMetrics().density;
		int w = widgetSize.x;
		int h = widgetSize.y;
		// ARGB_4444 uses two bytes per pixel, so a 200 by 100 widget takes 40,000 bytes. Each call
		// creates a new bitmap and replaces bmp.
		bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);
		PetViewForWidgetNew view = new PetViewForWidgetNew(context);
		// EXACTLY specs make the view measure at the widget's pixel size, whatever it would ask
		// for.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(widgetSize.x, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(widgetSize.y, View.MeasureSpec.EXACTLY);
		view.measure(widthSpec, heightSpec);
		view.draw(canvas);
		isNew = false;
		return bmp;
	}
}
