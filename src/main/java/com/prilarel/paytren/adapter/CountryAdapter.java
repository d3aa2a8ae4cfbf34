/*
 * Plain ArrayAdapter over a fixed array that places each string in tv_spinner of the given layout.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.prilarel.paytren.R;

/** Country names (R.array.negara) in a spinner row layout whose text view is tv_spinner. */
public class CountryAdapter extends ArrayAdapter<String> {
    public CountryAdapter(Context context, int resource, String[] countries) {
        super(context, resource, R.id.tv_spinner, countries);
        // The open drop-down reuses the closed spinner's layout, so both show the same row.
        setDropDownViewResource(resource);
    }
}
