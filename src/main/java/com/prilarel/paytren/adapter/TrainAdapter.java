/*
 * Lists train options from BookingModel items. Each row shows name and number, class and subclass,
 * departure and arrival with station codes, duration, a formatted price and seat availability. A
 * holder caches the six text views on inflation, and sort refreshes the list after reordering.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.model.BookingModel;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.Dividers;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class TrainAdapter extends ArrayAdapter<BookingModel> {
    private List<BookingModel> trains;
    private int layoutRes;
    private Context context;
    DecimalFormat priceFormat;
    DisplayImageOptions imageOptions;

    public TrainAdapter(Context context, List<BookingModel> objects, int layoutRes) {
        super(context, layoutRes, objects);
        this.context = context;
        this.trains = objects;
        this.layoutRes = layoutRes;

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();

        // The German locale groups digits with a dot, e.g. 150000 prints as 150.000.
        priceFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
    }

    @Override
    public void sort(Comparator<? super BookingModel> comparator) {
        super.sort(comparator);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TrainHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Dividers.decode(""));
            convertView = inflater.inflate(R.layout.list_train, null);

            holder = new TrainHolder();
            holder.trainName = (TextView) convertView.findViewById(R.id.tv_trainName);
            holder.subclass = (TextView) convertView.findViewById(R.id.tv_subclass);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_durasi);
            holder.price = (TextView) convertView.findViewById(R.id.tv_harga);
            holder.seatsAvailable = (TextView) convertView.findViewById(R.id.tv_seatavb);
            convertView.setTag(holder);
        } else {
            holder = (TrainHolder) convertView.getTag();
        }

        DecimalFormat priceFormatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
        BookingModel train = trains.get(position);
        holder.trainName.setText(train.getTrainName() + DepositItem.decode("") + train.getTrainNumber());
        holder.subclass.setText(train.getTrainClass() + Dividers.decode("") + train.getSubclass() + DepositItem.decode(""));
        holder.time.setText(train.getDepartureTime() + Dividers.decode("") + train.getOriginCode() + DepositItem.decode("")
                + train.getArrivalTime() + Dividers.decode("") + train.getDestinationCode() + DepositItem.decode(""));
        holder.duration.setText(train.getDuration());
        // The price must be a numeric string within int range; parseInt throws before
        // AppUtils.formatPrice is reached otherwise.
        holder.price.setText(AppUtils.formatPrice(Integer.parseInt(train.getPrice())));
        // The seat count must parse as an int; above zero counts as available, and zero or less
        // shows R.string.penuh.
        if (Integer.parseInt(train.getSeatsAvailable()) > 0){
            // The raw seat string, not the parsed int, fills the placeholder, so the resource's
            // placeholder must accept a string; "3" is shown in gray.
            holder.seatsAvailable.setText(String.format(context.getString(R.string.kursi_terisisa), train.getSeatsAvailable()));
            // The colour is set in both branches so a recycled row that showed red does not keep
            // it.
            holder.seatsAvailable.setTextColor(Color.GRAY);
        } else {
            holder.seatsAvailable.setText(R.string.penuh);
            holder.seatsAvailable.setTextColor(Color.RED);
        }

        return convertView;
    }

    private class TrainHolder {
        TextView trainName;
        TextView subclass;
        TextView time;
        TextView duration;
        TextView seatsAvailable;
        TextView price;
    }
}
