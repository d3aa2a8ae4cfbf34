/*
 * Shows flight search results, one FlightRouteItem per row in the caller-given layout, with
 * airline, flight code, logo, times, segment count and price. The segment count comes from
 * splitting the flight code on a decoded separator, and that count decides whether an arrival time
 * is read from the flight detail text. The times are cut from fixed character positions of that
 * text, so its layout must match those offsets. sort reorders the backing list and then forces a
 * redraw.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.FlightRouteItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FlightAdapter3 extends ArrayAdapter<FlightRouteItem> {

    /**
     * Inflated for each new row in place of a fixed layout resource.
     */
    private int itemLayout;
    /**
     * Shared by all rows: logos are cached in memory and on disk and shown with
     * SimpleBitmapDisplayer, which adds no animation.
     */
    DisplayImageOptions imageOptions;
    private Context context;

    private List<FlightRouteItem> items;

    public FlightAdapter3(Context context, List<FlightRouteItem> items, int itemLayout) {
        super(context, itemLayout, items);

        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Calls notifyDataSetChanged after sorting so the list redraws even when the adapter's
     * automatic change notification is turned off.
     */
    @Override
    public void sort(Comparator<? super FlightRouteItem> comparator) {
        super.sort(comparator);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // ends up as the number of parts in the flight code minus one
        int count = -1;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(BandaraJsonKeys.decode(""));
            convertView = inflater.inflate(itemLayout, null);
            holder = new ViewHolder();
            holder.airlineName = (TextView) convertView.findViewById(R.id.tv_nama_maskapai);
            holder.flightCode = (TextView) convertView.findViewById(R.id.tv_kodePenerbangan);
            holder.departTime = (TextView) convertView.findViewById(R.id.tv_depart);
            holder.arriveTime = (TextView) convertView.findViewById(R.id.tv_arrive);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.price = (TextView) convertView.findViewById(R.id.tv_harga_tiket);
            holder.airlineLogo = (ImageView) convertView.findViewById(R.id.iv_logoMaskapai);
            holder.promoLabel = (TextView) convertView.findViewById(R.id.iv_promo);
            holder.transitLabel = (TextView) convertView.findViewById(R.id.tv_transit);
            convertView.setTag(holder);
        }


        holder = (ViewHolder) convertView.getTag();
        // Reads from items, the same list the superclass holds, so sort and insert through the
        // adapter are reflected here.
        FlightRouteItem data = items.get(position);

        // The German number format groups thousands with dots and uses a comma for decimals; for
        // example, 1500000 is shown as 1.500.000.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

        holder.airlineName.setText(data.getAirlineName());
        holder.flightCode.setText(data.getFlightCode());
        ImageLoader.getInstance().displayImage(data.getLogoUrl(), holder.airlineLogo, imageOptions);


        String countStr = data.getFlightCode().toString();
        String[] cntChar = countStr.split(DialogHelper.decrypt(""));
        for (int i = 0; i < cntChar.length; i++) {
            System.out.println(cntChar[i]);
            ++count;
        }

        // Example: a code that splits into three parts gives count 2, so the arrival time is shown
        // and the duration reads "2" followed by a decoded suffix. A single part gives count 0,
        // which takes the else branch.
        if (count >= 1) {
            // This branch needs a detail text of at least 77 characters, otherwise substring
            // throws StringIndexOutOfBoundsException; the else branch needs at least 40.
            String departFlight = data.getFlightDetail().toString().substring(15, 40);
            holder.departTime.setText(departFlight);
            String arriveFlight = data.getFlightDetail().toString().substring(52, 77);
            holder.arriveTime.setText(arriveFlight);
            holder.duration.setText(String.valueOf(count) + BandaraJsonKeys.decode(""));
        } else {
            String departFlight = data.getFlightDetail().toString().substring(15, 40);
            holder.departTime.setText(departFlight);
            holder.duration.setText(DialogHelper.decrypt(""));
            holder.arriveTime.setText(BandaraJsonKeys.decode(""));
        }

        // The price must parse as a float, otherwise NumberFormatException is thrown. The
        // formatted value follows a decoded prefix; for example, "250000" becomes the prefix plus
        // 250.000.
        holder.price.setText(new StringBuilder().insert(0, DialogHelper.decrypt("")).append(formatter.format(Float.parseFloat(data.getPrice()))).toString());


        return convertView;
    }

    private class ViewHolder {
        TextView airlineName;
        TextView flightCode;
        TextView departTime;
        TextView arriveTime;
        TextView duration;
        TextView price;
        ImageView airlineLogo;
        TextView promoLabel;
        TextView transitLabel;
    }
}
