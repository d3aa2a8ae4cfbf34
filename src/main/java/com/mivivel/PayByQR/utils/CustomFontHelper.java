/*
 * Applies a typeface from the app's assets to a TextView, either from an asset path given directly
 * or from the dimo_font attribute in a layout's attributes, with loading shared through FontCache.
 */
package com.mivivel.PayByQR.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivivel.PayByQR.R;

public class CustomFontHelper {
	public static void setCustomFont(TextView textView, Context ctx, AttributeSet set){
        TypedArray customFont = ctx.obtainStyledAttributes(set, R.styleable.com_mivivel_view_DIMOTextView);
        // getString gives null when dimo_font is unset, which the overload treats as nothing to
        // do. The TypedArray is recycled once the value is read.
        setCustomFont(textView, customFont.getString(R.styleable.com_mivivel_view_DIMOTextView_dimo_font), ctx);
        customFont.recycle();
    }

    public static void setCustomFont(TextView textView, String typefaceAssetPath, Context ctx) {
        if(typefaceAssetPath == null)
            return; // nothing to load
        Typeface customFont = FontCache.get(typefaceAssetPath, ctx);
        // A font that fails to load comes back null and leaves the current typeface in place.
        if(customFont != null)
            textView.setTypeface(customFont);
    }

}
