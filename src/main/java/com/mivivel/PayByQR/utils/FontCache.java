/*
 * Keeps one Typeface per asset path for the life of the process, so each font file is read from
 * assets only once.
 */
package com.mivivel.PayByQR.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
	/**
	 * Hashtable guards each single call, but two threads can both load the same font, and the
	 * later put wins.
	 */
	private static Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(String name, Context context) {
        Typeface font = cache.get(name);
        if(font == null) {
            try {
                font = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            cache.put(name, font);
        }
        return font;
    }
}
