/*
 * Spinner adapter over Session objects that uses the one layout given to the constructor for both
 * the closed spinner and its drop-down. The closed view shows the id alone; each drop-down row
 * shows the id, a decoded separator and the token. Neither method reuses convertView, so every
 * call inflates a fresh row.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.Invoice;
import com.prilarel.paytren.model.Session;

import java.util.List;

public class LabelSpinnerAdapter extends ArrayAdapter<Session> {

    Context context;
    /**
     * The list passed to the superclass, indexed directly by both methods.
     */
    List<Session> items;
    int layoutResource;

    public LabelSpinnerAdapter(Context context, int layoutResource, List<Session> items) {
        super(context, layoutResource, items);
        this.context = context;
        this.layoutResource = layoutResource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Invoice.decode(""));

        // Inflating against parent without attaching gives the row the parent's layout params and
        // leaves attaching to the spinner.
        View row = inflater.inflate(layoutResource, parent, false);

        TextView value = (TextView) row.findViewById(R.id.tv_spinner);

        value.setText(items.get(position).getId());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Invoice.decode(""));

        View row = inflater.inflate(layoutResource, parent, false);
        TextView value = (TextView) row.findViewById(R.id.tv_spinner);
        value.setText(items.get(position).getId() + DepositItem.decode("") +items.get(position).getToken());

        return row;
    }
}
