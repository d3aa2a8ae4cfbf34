/*
 * Turns finger-up touches on the right or left compound drawable into callbacks to a registered
 * listener and consumes those touches. All other touches, or any touch with no listener set, fall
 * through to normal EditText handling.
 */
package com.prilarel.paytren.UI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** An EditText that tells its listener when the left or right compound drawable is tapped. */
public class CustomEditText extends EditText {

    public interface DrawableClickListener {
        enum DrawableSide { LEFT, RIGHT }

        void onDrawableClick(DrawableSide target);
    }

    DrawableClickListener drawableClickListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
            Drawable[] drawables = getCompoundDrawables();
            // Index 2 is the right drawable. Its hit zone runs in from the right edge by the right
            // padding plus the icon width. Example: width 600, padding 16 and icon 48 give x ≥
            // 536. Right is checked first, so it wins if the two zones overlap on a narrow view.
            if (drawables[2] != null && event.getX() >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                drawableClickListener.onDrawableClick(DrawableClickListener.DrawableSide.RIGHT);
                return true;
            }
            // Index 0 is the left drawable. Its hit zone covers x up to the left padding plus the
            // icon width.
            if (drawables[0] != null && event.getX() <= getPaddingLeft() + drawables[0].getBounds().width()) {
                drawableClickListener.onDrawableClick(DrawableClickListener.DrawableSide.LEFT);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
