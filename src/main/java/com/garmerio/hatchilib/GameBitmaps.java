/*
 * Decodes sprite bitmaps from resources and caches them in static fields for the whole process:
 * three bitmaps from the z1, z2 and z3 drawables in ZZZ_BITMAPS, and two frames per hatchi type in
 * HATCHI_BITMAPS. Callers must run the matching init method with a Context before reading a field;
 * ZZZ_BITMAPS stays null until initBitmaps runs.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class GameBitmaps {
    public static Bitmap[] ZZZ_BITMAPS;
    /**
     * Keys are a type name plus "1" or "2", such as "baby1" or "teenab2"; calling the init again
     * decodes every frame anew and replaces the old entries.
     */
    public static Map<String, Bitmap> HATCHI_BITMAPS = new HashMap<String, Bitmap>();

    public static void initBitmaps(Context context) {
        ZZZ_BITMAPS = new Bitmap[]{BitmapFactory.decodeResource(context.getResources(), R.drawable.z1),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.z2),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.z3)
        };
    }

    public static void initHatchiBitmaps(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves each dimension, so a 200 by 200 image decodes to 100 by 100, a
        // quarter of the pixels.
        options.inSampleSize = 2;
        options.inDither = false;
        options.inPurgeable = true;
        // Twenty types are added, each with two frames, so a full run leaves 40 entries in the
        // map.
        addHatchiBitmap(context, "baby", options);

        addHatchiBitmap(context, "teenaa", options);
        addHatchiBitmap(context, "teenab", options);
        addHatchiBitmap(context, "teenba", options);
        addHatchiBitmap(context, "teenbb", options);

        addHatchiBitmap(context, "adultaaa", options);
        addHatchiBitmap(context, "adultaab", options);
        addHatchiBitmap(context, "adultaba", options);
        addHatchiBitmap(context, "adultbaa", options);
        addHatchiBitmap(context, "adultbba", options);
        addHatchiBitmap(context, "adultabb", options);
        addHatchiBitmap(context, "adultbab", options);
        addHatchiBitmap(context, "adultbbb", options);

        addHatchiBitmap(context, "m_baby", options);
        addHatchiBitmap(context, "m_teena", options);
        addHatchiBitmap(context, "m_teenb", options);
        addHatchiBitmap(context, "m_adultaa", options);
        addHatchiBitmap(context, "m_adultab", options);
        addHatchiBitmap(context, "m_adultba", options);
        addHatchiBitmap(context, "m_adultbb", options);
    }

    /**
     * The resource id comes from AssetMapping.getResource for the type, frame digit and ".png";
     * the map key is the same name without ".png".
     */
    private static void addHatchiBitmap(Context context, String type, BitmapFactory.Options options) {
        HATCHI_BITMAPS.put(type + "1", BitmapFactory.decodeResource(context.getResources(), AssetMapping.getResource(type + "1.png"), options));
        HATCHI_BITMAPS.put(type + "2", BitmapFactory.decodeResource(context.getResources(), AssetMapping.getResource(type  + "2.png"), options));
    }
}
