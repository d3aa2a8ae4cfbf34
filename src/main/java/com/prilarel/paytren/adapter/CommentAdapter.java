/*
 * Renders BankAccount items as comment rows holding a name, an age label and the comment text. The
 * age comes from a timestamp string in getAccountHolder, parsed with parseFormat and subtracted
 * from the shared calendar's time. It is then bucketed into minutes, hours or days with a decoded
 * unit suffix. The formats and the calendar are created once per adapter and shared by every row.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.XorDecoder32Alt;
import com.prilarel.paytren.model.BankAccount;
import com.prilarel.paytren.model.CommissionLabels;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CommentAdapter extends ArrayAdapter<BankAccount> {

    public CommentAdapter(Context context, int textViewResourceId, List<BankAccount> items) {
        super(context, textViewResourceId, items);
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat(XorDecoder32Alt.decode(""));
    SimpleDateFormat displayFormat = new SimpleDateFormat(CommissionLabels.decode(""));
    SimpleDateFormat parseFormat = new SimpleDateFormat(XorDecoder32Alt.decode(""));
    /**
     * Created once when the adapter is built; getTimeInMillis on it returns that fixed instant,
     * not the time of each bind.
     */
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(CommissionLabels.decode("")));

    private class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView commentView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        BankAccount item   = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (XorDecoder32Alt.decode(""));
            convertView = inflater.inflate(R.layout.list_comment, null);

            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_nama);
            viewHolder.timeView = (TextView)convertView.findViewById(R.id.tv_tanggal);
            viewHolder.commentView = (TextView)convertView.findViewById(R.id.tv_comment);

            convertView.setTag(viewHolder);
        }


        viewHolder = (ViewHolder)convertView.getTag();

        long longTime = 0;
        try {
            longTime = calendar.getTimeInMillis() - parseFormat.parse(item.getAccountHolder()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Age of the timestamp in milliseconds; if parsing fails it stays 0 and lands in the first
        // branch below.
        long diff = 0;
        try {
            diff = calendar.getTimeInMillis() - parseFormat.parse(item.getAccountHolder()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each conversion truncates: a diff of 90 minutes gives minute 90, hour 1, day 0.
        int minute = (int)TimeUnit.MILLISECONDS.toMinutes(diff);
        int hour = (int)TimeUnit.MILLISECONDS.toHours(diff);
        int day = (int)TimeUnit.MILLISECONDS.toDays(diff);


        // Branches are tried in order: 3 minutes or a future timestamp (negative minute) takes the
        // first, and 30 minutes takes the second with "30" plus a suffix. 200 minutes gives hour
        // 3, and 30 hours fails hour < 24 and gives day 1.
        if (minute < 5) {
            viewHolder.timeView.setText(CommissionLabels.decode(""));
        } else if (minute > 4 && minute < 60) {
            viewHolder.timeView.setText(minute + XorDecoder32Alt.decode(""));
        } else if (hour > 0 && hour < 24) {
            viewHolder.timeView.setText(hour + CommissionLabels.decode(""));
        } else if (day >0) {
            viewHolder.timeView.setText(day + XorDecoder32Alt.decode(""));
        } else {
            try {
                viewHolder.timeView.setText(displayFormat.format(parseFormat.parse(item.getAccountHolder())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        viewHolder.nameView.setText(item.getCity());
        // The age label is kept and the raw timestamp string is appended after a decoded
        // separator.
        viewHolder.timeView.setText(viewHolder.timeView.getText().toString() + CommissionLabels.decode("") + item.getAccountHolder());
        viewHolder.commentView.setText(item.getBranch());

        return convertView;
    }
}
