/*
 * Backs an ExpandableListView with one list of TransactionRecord, using the same record as both
 * group and child data. Both kinds of row go through row, which inflates a stock Android layout
 * when needed and writes into its text1 view. Positions double as ids, and nothing below the group
 * level is selectable.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.prilarel.paytren.model.TransactionRecord;

import java.util.List;

/**
 * Expandable list of records: each record is a group headed by its operator, with one child row
 * that shows its location text.
 */
public class GroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference, so the caller's later changes to this list are what the adapter reads.
     */
    private List<TransactionRecord> groups;

    public GroupAdapter(Context context, List<TransactionRecord> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, whatever the record holds.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the group's own record; childPosition is ignored.
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is just its position, which is 0 for the single child of every group. Ids
        // therefore repeat across groups, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(convertView, parent, android.R.layout.simple_expandable_list_item_1, groups.get(groupPosition).getOperator());
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(convertView, parent, android.R.layout.simple_list_item_1, groups.get(groupPosition).getLocation());
    }

    /**
     * Reuses convertView when one is given. Both stock layouts used here contain the text1 view.
     */
    private View row(View convertView, ViewGroup parent, int layout, String text) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows do not react to taps.
        return false;
    }
}
