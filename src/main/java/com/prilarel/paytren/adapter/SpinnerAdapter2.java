/*
 * Binds a list of KeyValue pairs to a spinner, showing each item's value in the tv_spinner text of
 * resourceId. The closed spinner view gets a drop-down arrow drawable on its right side, and the
 * drop-down rows do not. Both methods inflate a fresh view on every call and ignore convertView.
 * The inflater comes from getSystemService using a name returned by a decode helper.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.ArticleFieldKeys;
import com.prilarel.paytren.model.ColumnStrings;
import com.prilarel.paytren.model.KeyValue;

import java.util.List;

public class SpinnerAdapter2 extends ArrayAdapter<KeyValue>
{
    List<KeyValue> items;
    Context context;
    int resourceId;

    public SpinnerAdapter2(Context context, int resourceId, List<KeyValue> items)
    {
        super(context, resourceId, items);
        this.context = context;
        this.resourceId = resourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(ColumnStrings.decode(""));
        View view = inflater.inflate(resourceId, parent, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_spinner);
        tvTitle.setText(items.get(position).getValue());
        tvTitle.setCompoundDrawables(null, null, context.getResources().getDrawable(R.drawable.ic_arrow_drop_down), null);

        return view;
    }

    @Override
    public View getDropDownView(int position, final View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(ArticleFieldKeys.decode(""));
        View view = inflater.inflate(resourceId, parent, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_spinner);
        tvTitle.setText(items.get(position).getValue());
        return view;
    }
}
