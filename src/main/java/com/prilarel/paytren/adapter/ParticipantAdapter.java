/*
 * Binds each ApiPath to a single text view of the given row layout, reusing recycled rows.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.ApiPath;

import java.util.List;

/** ProFamily participants: name and status in the row's text. */
public class ParticipantAdapter extends ArrayAdapter<ApiPath> {
    int resource;

    public ParticipantAdapter(Context context, int resource, List<ApiPath> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ApiPath participant = getItem(position);
        ((TextView) convertView.findViewById(R.id.textView)).setText(participant.getName() + "\n" + participant.getStatus());
        return convertView;
    }
}
