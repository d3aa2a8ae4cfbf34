/*
 * An ImageView whose bitmap can be pinch-zoomed and dragged by changing its image matrix.
 * onMeasure fits the bitmap inside the view, centres it and resets the zoom, and stores the fitted
 * content size and the centring offsets. ZoomListener scales the matrix between minZoom and
 * maxZoom and works out again how far the image may pan. The touch listener then moves the image
 * with the finger and clamps the translation against those limits. The fit uses the size recorded
 * by setImageBitmap, so that call must come before measurement.
 */
package com.prilarel.paytren.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {

    Context context;
    float viewWidth;
    float viewHeight;
    float imageWidth;
    float imageHeight;
    /**
     * The bitmap's on-screen size at zoom 1, after the fit scale.
     */
    float contentWidth;
    float contentHeight;
    /**
     * Only translation entries 2 and 5 are read back from the matrix; the scale is tracked
     * separately in zoom.
     */
    Matrix matrix = new Matrix();
    ScaleGestureDetector scaleDetector;
    // 0 = idle, 1 = dragging, 2 = zooming
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float minZoom = 1f;
    float maxZoom = 4f;
    float zoom = 1f;
    /**
     * Panning limits: the translation is clamped so it stays between -minTransX and 0, and between
     * -minTransY and 0.
     */
    float minTransX;
    float minTransY;
    float[] matrixValues;
    /**
     * Half of the empty margin beside and above the fitted bitmap, used to centre it.
     */
    float offsetX;
    float offsetY;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ZoomListener());
        // This translation is replaced as soon as onMeasure calls setScale.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The scale detector sees each event first, so onScale can change zoom and the
                // matrix before the pan code reads the translation.
                scaleDetector.onTouchEvent(event);
                matrix.getValues(matrixValues);
                // Indices 2 and 5 are the matrix's x and y translation, which is the image's
                // current offset.
                float x = matrixValues[2];
                float y = matrixValues[5];

                PointF currentTouch = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A single finger pans only after zooming in, so at the fitted size a drag
                        // leaves the image still.
                        if (touchMode == 2 || (touchMode == 1 && zoom > minZoom)) {
                            float deltaX = currentTouch.x - lastTouch.x;
                            float deltaY = currentTouch.y - lastTouch.y;

                            // The content size at the current zoom, rounded to whole pixels before
                            // it is compared with the view.
                            float fitWidth = Math.round(contentWidth * zoom);
                            float fitHeight = Math.round(contentHeight * zoom);

                            // If the zoomed image is narrower than the view, horizontal movement
                            // is dropped and only y is clamped. If it is shorter, only x is
                            // clamped. Otherwise both axes are clamped.
                            if (fitWidth < viewWidth) {
                                deltaX = 0;
                                // Example: with y = -10 and deltaY = 30 the new y would be 20,
                                // which is above 0, so deltaY becomes 10 and the top edge stops at
                                // 0.
                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -minTransY) {
                                    deltaY = -(y + minTransY);
                                }
                            } else if (fitHeight < viewHeight) {
                                deltaY = 0;
                                if (x + deltaX > 0) {
                                    deltaX = -x;
                                } else if (x + deltaX < -minTransX) {
                                    deltaX = -(x + minTransX);
                                }
                            } else {
                                if (x + deltaX > 0) {
                                    deltaX = -x;
                                } else if (x + deltaX < -minTransX) {
                                    deltaX = -(x + minTransX);
                                }
                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -minTransY) {
                                    deltaY = -(y + minTransY);
                                }
                            }

                            matrix.postTranslate(deltaX, deltaY);
                            // lastTouch moves only when a pan is applied, so each delta covers a
                            // single event.
                            lastTouch.set(currentTouch.x, currentTouch.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        int xDiff = (int) Math.abs(currentTouch.x - startTouch.x);
                        int yDiff = (int) Math.abs(currentTouch.y - startTouch.y);
                        // Lifting the finger within 3 pixels of where it went down, on both axes,
                        // counts as a tap.
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger switches to zoom mode. The anchor is reset to the first
                        // pointer's position, since getX is called without an index.
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 2;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of several fingers stops panning until the next ACTION_DOWN.
                        touchMode = 0;
                        break;
                }

                // Applies whatever matrix changes this event made. Returning true keeps the rest
                // of the gesture coming to this listener.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    /**
     * Scales the matrix while the pinch changes and works out the pan limits again.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float zoomFactor = detector.getScaleFactor();
            float previousZoom = zoom;
            zoom *= zoomFactor;
            // The factor is cut to what is left up to the limit. Example: at zoom 3.5 with maxZoom
            // 4, a factor of 1.2 would give 4.2, so zoom becomes 4 and the factor becomes 4 / 3.5
            // ≈ 1.143.
            if (zoom > maxZoom) {
                zoom = maxZoom;
                zoomFactor = maxZoom / previousZoom;
            } else if (zoom < minZoom) {
                zoom = minZoom;
                zoomFactor = minZoom / previousZoom;
            }

            // At zoom 1 this equals -2 * offsetX. For a view 1000 wide with offsetX 0 and zoom 2
            // it gives 1000, so x may run from -1000 to 0.
            minTransX = (viewWidth * zoom) - viewWidth - 2 * offsetX * zoom;
            minTransY = (viewHeight * zoom) - viewHeight - 2 * offsetY * zoom;

            // While the scaled content still fits inside the view in either dimension, scaling is
            // centred on the view rather than on the pinch focus.
            if (contentWidth * zoom <= viewWidth || contentHeight * zoom <= viewHeight) {
                matrix.postScale(zoomFactor, zoomFactor, viewWidth / 2, viewHeight / 2);
                // Zooming out can pull an edge inward, so the translation is moved back into
                // range; zooming in needs no correction here.
                if (zoomFactor < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[2];
                    float y = matrixValues[5];

                    if (zoomFactor < 1) {
                        float fitWidth = Math.round(contentWidth * zoom);

                        // Only one axis is corrected: vertical when the image is narrower than the
                        // view, horizontal otherwise.
                        if (fitWidth < viewWidth) {
                            if (y < -minTransY) {
                                matrix.postTranslate(0, -(y + minTransY));
                            } else if (y > 0) {
                                matrix.postTranslate(0, -y);
                            }
                        } else {
                            if (x < -minTransX) {
                                matrix.postTranslate(-(x + minTransX), 0);
                            } else if (x > 0) {
                                matrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }
            } else {
                // Once the image overfills the view in both dimensions, scaling follows the pinch
                // focus, and on shrinking both axes are clamped.
                matrix.postScale(zoomFactor, zoomFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[2];
                float y = matrixValues[5];

                if (zoomFactor < 1) {
                    if (x < -minTransX) {
                        matrix.postTranslate(-(x + minTransX), 0);
                    } else if (x > 0) {
                        matrix.postTranslate(-x, 0);
                    }
                    if (y < -minTransY) {
                        matrix.postTranslate(0, -(y + minTransY));
                    } else if (y > 0) {
                        matrix.postTranslate(0, -y);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Setting pinch mode lets the touch listener pan during the gesture.
            touchMode = 2;
            return true;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Only bitmaps set through this method record the size that onMeasure fits.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    public void setMaxZoom(float x) {
        // Takes effect on the next scale event; the current zoom is not lowered.
        maxZoom = x;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used rather than the measured dimensions.
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // The smaller ratio keeps the whole bitmap visible. Example: a 1000x800 view with a
        // 500x200 bitmap gives min(2, 4) = 2.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);

        // Every measure pass throws away the earlier zoom and pan.
        zoom = 1f;
        // The leftover space is split evenly. In the example, offsetY = (800 - 400) / 2 = 200 and
        // offsetX = 0.
        offsetY = viewHeight - (scale * imageHeight);
        offsetX = viewWidth - (scale * imageWidth);
        offsetY /= 2;
        offsetX /= 2;
        matrix.postTranslate(offsetX, offsetY);
        // In the example this gives a content size of 1000 x 400.
        contentWidth = viewWidth - 2 * offsetX;
        contentHeight = viewHeight - 2 * offsetY;
        // This is the same formula ZoomListener uses, here at zoom 1, which gives minTransY = -400
        // in the example.
        minTransX = (viewWidth * zoom) - viewWidth - 2 * offsetX * zoom;
        minTransY = (viewHeight * zoom) - viewHeight - 2 * offsetY * zoom;

        setImageMatrix(matrix);
    }

}
