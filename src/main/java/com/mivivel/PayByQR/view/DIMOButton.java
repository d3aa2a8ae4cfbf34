/*
 * A Button that applies the font named in XML, via CustomFontHelper, whenever it is built with
 * layout attributes.
 */
package com.mivivel.PayByQR.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.mivivel.PayByQR.utils.CustomFontHelper;

/** A Button in the font that its dimo_font attribute names (an asset path). */
public class DIMOButton extends Button {

    /**
     * A button built in code has no attributes to read, so it keeps the default font.
     */
    public DIMOButton(Context context) {
        super(context);
    }

    public DIMOButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super, so the button is fully constructed before the font is applied.
        CustomFontHelper.setCustomFont(this, context, attrs);
    }

    public DIMOButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontHelper.setCustomFont(this, context, attrs);
    }
}
