/*
 * Loads typefaces from the app's assets by path and keeps them in a static map, so each font file
 * is read once. A failed load returns null and is not cached, so later calls try again.
 */
package ru.garnono.lk.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static Hashtable<String, Typeface> cache = new Hashtable();

    public static Typeface loadTypeface(String fontPath, Context ctx) {
        Typeface tf = cache.get(fontPath);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(ctx.getAssets(), fontPath);
            } catch (Exception e) {
                return null;
            }
            cache.put(fontPath, tf);
        }
        return tf;
    }
}
