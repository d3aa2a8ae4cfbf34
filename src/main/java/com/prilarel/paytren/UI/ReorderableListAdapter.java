/*
 * Keeps the items in its own ArrayList, which backs the adapter's count and item lookup, while the
 * StableIdAdapter parent gives each item an id when it is added. Moves reorder that list through
 * ViewUtil.moveListItem, and removals drop an item's id once no equal item is left; both then
 * refresh the views. Subclasses still supply getView.
 */
package com.prilarel.paytren.UI;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ReorderableListAdapter extends StableIdAdapter {
    private Context context;
    private int layoutResId;
    private ArrayList<Object> items = new ArrayList<>();

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // A toPosition of at most count - 1 stays valid after the removal shrinks the list by one,
        // because add accepts an index equal to the size. A bad fromPosition still throws from
        // List.remove.
        if (toPosition >= getCount())
            return;

        ViewUtil.moveListItem(items, fromPosition, toPosition);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ReorderableListAdapter(Context context, List<?> items, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        // Ids are registered before the items are stored, so getItemId can look up every stored
        // item.
        addItems(items);
    }

    /**
     * Removes the first equal element, and its id once no equal element remains. The id is never reused because the counter only
     * grows.
     */
    public void removeItem(Object item) {
        items.remove(item);
        // Equal duplicates share one map entry, so the id has to stay while any copy remains.
        if (!items.contains(item))
            unregisterId(item);
        notifyDataSetChanged();
    }

    private void addItems(List<?> items) {
        registerAll(items);
        this.items.addAll(items);
    }

    @Override
    public int getLayoutResId() {
        return layoutResId;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean isDraggable(int position) {
        return true;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
}
