/*
 * Shows BookingModel entries as flight-style rows, using the layout resource passed to the
 * constructor. getView reuses rows through a holder in the view tag, reads the item from the list
 * field, and fills the airline, class, time, duration, promo and price text. The price drops the
 * unit's last three characters before formatting the integer with German digit grouping. The sort
 * override sorts through ArrayAdapter and then notifies observers so the list redraws.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.prilarel.paytren.R;
import com.prilarel.paytren.gcm.StringXorDecoder;
import com.prilarel.paytren.model.BalanceKeys;
import com.prilarel.paytren.model.BookingModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FlightAdapter2 extends ArrayAdapter<BookingModel> {


    private Context context;
    private List<BookingModel> items;
    private int layoutResId;
    DisplayImageOptions imageOptions;
    DecimalFormat numberFormat;

    private class FlightViewHolder{
        TextView flightClass,subclass,airline, time, duration, price, promo;
        ImageView airlineLogo;
    }

    public FlightAdapter2(Context context, List<BookingModel> items, int layoutResId) {
        super(context,layoutResId, items);
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
        numberFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
    }

    /**
     * Sorts the backing data through ArrayAdapter, then calls notifyDataSetChanged so attached
     * list views rebind their rows in the new order.
     */
    @Override
    public void sort(Comparator<? super BookingModel> comparator) {
        super.sort(comparator);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;

        // Inflates and attaches a holder only for new rows; recycled rows already keep their
        // holder in the tag.
        if (v == null) {


            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(BalanceKeys.decode(""));
            v = inflater.inflate(layoutResId, null);

            FlightViewHolder holder = new FlightViewHolder();

            holder.airline = (TextView) v.findViewById(R.id.tv_nama_maskapai);
            holder.flightClass = (TextView) v.findViewById(R.id.tv_class);
            holder.subclass = (TextView) v.findViewById(R.id.tv_subclass);
            holder.time = (TextView) v.findViewById(R.id.tv_waktu);
            holder.duration = (TextView) v.findViewById(R.id.tv_durasi);
            holder.price = (TextView) v.findViewById(R.id.tv_harga_tiket);
            holder.airlineLogo = (ImageView) v.findViewById(R.id.iv_logoMaskapai);
            holder.promo = (TextView) v.findViewById(R.id.iv_promo);

            v.setTag(holder);

        }

        FlightViewHolder holder = (FlightViewHolder) v.getTag();

        // Indexes the list field directly instead of calling getItem, so i must be below
        // items.size().
        BookingModel item = items.get(i);

        // The promo label is set in both branches, so a recycled row never keeps the previous
        // item's promo text.
        if (item.getFareCode().equalsIgnoreCase("")){
            holder.promo.setText(StringXorDecoder.decode(""));
        }else
            holder.promo.setText("");

        //setup decimal
        final DecimalFormat formatter = (DecimalFormat) DecimalFormat
                .getNumberInstance(Locale.GERMAN);

        //mengisi textview dengan data yang masuk
        holder.airline.setText(item.getPickup() + BalanceKeys.decode("") + item.getOrigin());
        holder.flightClass.setText(item.getBookingId());
        holder.subclass.setText(StringXorDecoder.decode("") + item.getEmail());
        holder.time.setText(item.getYear() + BalanceKeys.decode("") + item.getKind());
        holder.duration.setText(StringXorDecoder.decode("") + item.getHost() + BalanceKeys.decode(""));
        // For example, a unit of "250000.00" loses its last three characters to give "250000".
        // parseInt reads that, and the German formatter prints "250.000". A unit shorter than
        // three characters makes substring throw, and a remainder that is not an integer makes
        // parseInt throw NumberFormatException.
        holder.price.setText(StringXorDecoder.decode("") +
                formatter.format(Integer.parseInt(item.getUnit().substring(0, item.getUnit().length()-3))));

        return v;
    }
}
