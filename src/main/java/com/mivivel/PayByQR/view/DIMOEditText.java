/*
 * An EditText that applies the font named in XML, via CustomFontHelper, whenever it is built with
 * layout attributes.
 */
package com.mivivel.PayByQR.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mivivel.PayByQR.utils.CustomFontHelper;

/** A EditText in the font that its dimo_font attribute names (an asset path). */
public class DIMOEditText extends EditText {

    /**
     * An EditText built in code has no attributes to read, so it keeps the default font.
     */
    public DIMOEditText(Context context) {
        super(context);
    }

    public DIMOEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super, so the view is fully constructed before the font is applied.
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public DIMOEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
}
