/*
 * Spinner adapter over Session objects whose closed view shows getSessionKeyValue and whose
 * drop-down rows append a decoded separator and the token. Both methods inflate the constructor's
 * layout afresh on each call and ignore convertView. The service name for the inflater comes from
 * a different decoder in each of the two methods.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.Session;

import java.util.List;

public class PairSpinnerAdapter extends ArrayAdapter<Session> {

    Context context;
    List<Session> items;
    int layoutResource;

    public PairSpinnerAdapter(Context context, int layoutResource, List<Session> items) {
        super(context, layoutResource, items);
        this.context = context;
        this.layoutResource = layoutResource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(IndexedLabel.decode(""));

        // attachToRoot is false so the spinner, not the inflater, adds the row to parent, while
        // parent still supplies layout params.
        View row = inflater.inflate(layoutResource, parent, false);

        TextView value = (TextView) row.findViewById(R.id.tv_spinner);
        value.setText(items.get(position).getSessionKeyValue());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(DialogHelper.decrypt(""));

        View row = inflater.inflate(layoutResource, parent, false);
        TextView value = (TextView) row.findViewById(R.id.tv_spinner);
        // Row text is key value, separator and token, in that order.
        value.setText(items.get(position).getSessionKeyValue() + IndexedLabel.decode("") +items.get(position).getToken());

        return row;
    }
}
