/*
 * A custom View that draws one string centred in its padded area, with an optional drawable
 * stretched over that same area on top. All three constructors call readAttributes, which reads
 * the text, colour, dimension and drawable from the NotLoginView styleable, creates the TextPaint
 * and measures the text. The string, colour and dimension setters call updateTextMetrics again, so
 * the cached width and bottom that onDraw uses for centring match the current text and size.
 */
package com.prilarel.paytren;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class NotLoginView extends View {
    private String exampleString;
    private int exampleColor = Color.RED;
    private float exampleDimension = 0;
    private Drawable exampleDrawable;

    private TextPaint textPaint;
    private float textWidth;
    private float textBottom;

    public void setExampleDimension(float dimension) {
        exampleDimension = dimension;
        updateTextMetrics();
    }

    public void setExampleDrawable(Drawable d) {
        exampleDrawable = d;
    }

    /**
     * Requires textPaint to exist, which readAttributes ensures before its first call; it copies
     * size and colour onto the paint and caches the text width and font bottom that onDraw uses
     * for positioning.
     */
    private void updateTextMetrics() {
        textPaint.setTextSize(exampleDimension);
        textPaint.setColor(exampleColor);
        textWidth = textPaint.measureText(exampleString);
        textBottom = textPaint.
                getFontMetrics().bottom;
    }
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.NotLoginView, defStyle, 0);

        // Styleable indexes used here: 3 is the text, 0 the colour, 1 the dimension and 2 the
        // drawable. A missing text falls back to a literal so that measureText and drawText get a
        // non-null string.
        exampleString = typedArray.hasValue(3) ? typedArray.getString(3) : "";
        exampleColor = typedArray.getColor(0,
                exampleColor);
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing
        // with values that should fall on pixel boundaries.
        exampleDimension = typedArray.getDimension(1,
                exampleDimension);

        // The view is set as the drawable's callback so the drawable can ask the view to redraw or
        // schedule itself.
        if (typedArray.hasValue(2)) {
            exampleDrawable = typedArray.getDrawable(2);
            exampleDrawable.setCallback(this);
            exampleDrawable.setCallback(this);
        }

        // Recycled after the last read; the TypedArray must not be read after this line.
        typedArray.recycle();

        // Set up a default TextPaint object
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        updateTextMetrics();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // TODO: consider storing these as member variables to reduce
        // allocations per draw cycle.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // Content size excludes padding. For example, a view 200 wide with 10 padding on each side
        // has a contentWidth of 180.
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // The x value centres the measured text: with contentWidth 180, textWidth 80 and
        // paddingLeft 10, the text starts at 10 + (180 - 80) / 2 = 60. The y value is a baseline,
        // offset by half the font bottom.
        canvas.drawText(exampleString,
                paddingLeft + (contentWidth - textWidth) / 2,
                paddingTop + (contentHeight + textBottom) / 2,
                textPaint);

        // Draw the example drawable on top of the text.
        if (exampleDrawable != null) {
            // Bounds are reset on each draw to the padded content area, so the drawable fills that
            // area after any size change and paints over the text.
            exampleDrawable.setBounds(paddingLeft, paddingTop,
                    paddingLeft + contentWidth, paddingTop + contentHeight);
            exampleDrawable.draw(canvas);
        }
    }

    /**
     * Each constructor passes its attribute set and style (null and 0 when absent) to
     * readAttributes, so the paint and metrics are ready before the first draw.
     */
    public NotLoginView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public NotLoginView(Context context, AttributeSet attrs) {

        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public NotLoginView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    public float getExampleDimension() {
        return exampleDimension;
    }

    public int getExampleColor() {
        return exampleColor;
    }

    public void setExampleString(String exampleString) {


        this.exampleString = exampleString;
        updateTextMetrics();
    }

    public void setExampleColor(int exampleColor) {


        this.exampleColor = exampleColor;
        updateTextMetrics();
    }

    public String getExampleString() {


        return exampleString;
    }

    public Drawable getExampleDrawable() {


        return exampleDrawable;
    }



}
