/*
 * Contract for adapters that support item moves, per-position drag checks and a layout.
 */
package com.prilarel.paytren.UI;

public interface Reorderable {
    void moveItem(int fromPosition, int toPosition);
    boolean isDraggable(int position);
    int getLayoutResId();
}
