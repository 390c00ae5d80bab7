package com.garmerio.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Draws the view as it is laid out into a bitmap and writes it as a PNG straight into the
	 * cache directory. Returns the bare file name, which the battle log resolves against the root
	 * of the cache directory again, or null when the view has no size yet or the file cannot be
	 * written. Every call makes a new file, so the two Hatchis of a battle never overwrite each
	 * other's picture.
	 */
	public static String saveHatchiImageToCache(HatchiView view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0)
			return null;

		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		String fileName = null;
		FileOutputStream out = null;
		try {
			File file = File.createTempFile("hatchi_", ".png", view.getContext().getCacheDir());
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
				fileName = file.getName();
			else
				file.delete();
		} catch (IOException e) {
			Log.e("Hatchi", "Failed to save the Hatchi image", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			bitmap.recycle();
		}

		return fileName;
	}
}
