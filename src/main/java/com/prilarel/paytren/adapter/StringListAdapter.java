/*
 * Shows a list of strings in resourceId rows, writing each one into the R.id.textView text.
 * getView reuses convertView when it is given and inflates a row only when there isn't one.
 * getCount and getItemId use the list passed to the constructor.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.FavoriteModel;

import java.util.List;

public class StringListAdapter extends ArrayAdapter<String>
{
    List<String> items;
    Context context;
    int resourceId;

    public StringListAdapter(Context context, int resourceId, List<String> items)
    {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int i)
    {
        // The id is the index of the first equal string. With ["a", "b", "a"], position 2 gets id
        // 0.
        return items.indexOf(getItem(i));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        String item = items.get(position);
        View view = convertView;
        if(view==null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(FavoriteModel.decode(""));
            // Inflated with a null parent, so the row's own layout params are not applied.
            view = inflater.inflate(resourceId, null);
        }
        TextView nameTitle = (TextView) view.findViewById(R.id.textView);
        nameTitle.setText(item);

        return view;
    }
}
