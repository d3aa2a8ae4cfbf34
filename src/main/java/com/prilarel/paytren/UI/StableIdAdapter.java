/*
 * Gives each adapter item an id taken from a counter that only grows. Ids are stored in a HashMap
 * keyed by the item itself, so an id follows its item when it moves. Subclasses register items as
 * they add them and unregister them on removal.
 */
package com.prilarel.paytren.UI;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class StableIdAdapter extends BaseAdapter implements Reorderable {
    private HashMap<Object, Integer> idMap = new HashMap<>();

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    private int nextId = 0;

    @Override
    public final long getItemId(int position) {
        // Positions out of range give -1.
        if (position < 0 || position >= idMap.size())
            return -1;

        Object item = getItem(position);

        // The lookup uses the item's equals and hashCode. Every item must be registered, because
        // unboxing a missing entry throws NullPointerException.
        return idMap.get(item);
    }

    protected void registerAll(List<?> items) {
        for (Object item : items)
            registerId(item);
    }

    protected void registerId(Object item) {
        // Registering an equal item again replaces its old id with a new one.
        idMap.put(item, nextId++);
    }

    protected void unregisterId(Object item) {
        idMap.remove(item);
    }
}
