/*
 * Stand-in for the open-source DynamicGrid widget's DynamicGridView (a drag-and-drop GridView that
 * the app keeps in its own UI package, with its listeners renamed), which no registry serves: only
 * the members the app calls. Edit mode is a plain flag that tells its listener when it changes;
 * there is no dragging, so the drag listener is never called.
 */
package com.prilarel.paytren.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface DragListener {

        void onDragStart(int position);

        void onDragMove(int startPosition, int newPosition);
    }

    public interface OnEditModeChangeListener {

        void onEditModeChanged(boolean inEditMode);
    }

    private boolean editMode;
    private OnEditModeChangeListener editModeChangeListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(DragListener dragListener) {
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener editModeChangeListener) {
        this.editModeChangeListener = editModeChangeListener;
    }

    /** position is the item the real widget starts dragging; the stand-in drags nothing. */
    public void startEditMode(int position) {
        setEditMode(true);
    }

    public void stopEditMode() {
        setEditMode(false);
    }

    public boolean isEditMode() {
        return editMode;
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChanged(editMode);
        }
    }
}
