/*
 * Shows ranked entries as three text fields, rank, user id and total, with one row per AesStrings
 * item. Views are cached in a holder on first inflation.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.model.AesStrings;

import java.util.List;

public class TopDonorAdapter extends ArrayAdapter<AesStrings> {
    public TopDonorAdapter(Context context, int resource, List<AesStrings> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AesStrings topDonor = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(XorText.xorTransform(""));
            convertView = inflater.inflate(R.layout.list_top_sedekah, null);

            TopDonorHolder donorHolder = new TopDonorHolder();
            donorHolder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
            donorHolder.userId = (TextView) convertView.findViewById(R.id.tv_userid);
            donorHolder.total = (TextView) convertView.findViewById(R.id.tv_total);

            convertView.setTag(donorHolder);
        }

        // The holder is read back for fresh and recycled views, and all three fields are
        // overwritten, so no text from a previous item remains.
        TopDonorHolder holder = (TopDonorHolder) convertView.getTag();
        holder.rank.setText(topDonor.getRank());
        holder.userId.setText(topDonor.getUserId());
        holder.total.setText(topDonor.getTotal());

        return convertView;
    }

    private class TopDonorHolder {
        TextView rank;
        TextView userId;
        TextView total;
    }
}
