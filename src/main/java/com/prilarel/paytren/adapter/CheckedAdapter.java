/*
 * Binds Session items to rows that show a name and a radio button checked according to
 * getVerified.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.Session;
import com.prilarel.paytren.model.XorStrings;

import java.util.List;

public class CheckedAdapter extends ArrayAdapter<Session> {
    public CheckedAdapter(Context context, int resource, List<Session> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Session cityCode = getItem(position);

        // Only new views are inflated and get a holder; recycled views already carry one in their
        // tag, which is read below in both cases.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(XorStrings.decode(""));
            convertView = inflater.inflate(R.layout.list_checked, null);

            CheckedHolder checkedHolder = new CheckedHolder();
            checkedHolder.name = (TextView) convertView.findViewById(R.id.tv_nama);
            checkedHolder.radio = (RadioButton) convertView.findViewById(R.id.rb_checked);

            convertView.setTag(checkedHolder);
        }

        CheckedHolder holder = (CheckedHolder) convertView.getTag();
        holder.name.setText(cityCode.getTokenValue());
        // Set on every bind so a recycled row does not keep the previous item's checked state.
        holder.radio.setChecked(cityCode.getVerified());
        return convertView;
    }

    private class CheckedHolder {
        TextView name;
        RadioButton radio;
    }
}
