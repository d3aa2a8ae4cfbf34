/*
 * Lets layouts set this text view's font: the constructors that receive XML attributes pass the
 * view, context and attributes to CustomFontHelper.setCustomFont once the base constructor has
 * run.
 */
package com.mivivel.PayByQR.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivivel.PayByQR.utils.CustomFontHelper;

/** A TextView in the font that its dimo_font attribute names (an asset path). */
public class DIMOTextView extends TextView {

    /**
     * Built from code there are no attributes, so the default typeface stays.
     */
    public DIMOTextView(Context context) {
        super(context);
    }

    public DIMOTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public DIMOTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
}
