/*
 * Shows Flight search results as rows with airline name, flight number, logo, departure and
 * arrival city with time, duration with stops, a promo label and a German-grouped price. The
 * constructor initialises the global ImageLoader with a default configuration, which the logo
 * loading in getView depends on. Rows reuse views through a holder kept in the view tag, and sort
 * re-sorts through ArrayAdapter, then notifies observers.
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.XorDecoder24;
import com.prilarel.paytren.model.CustomerOrder;
import com.prilarel.paytren.model.Flight;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FlightSearchAdapter extends ArrayAdapter<Flight> {
    private class FlightSearchViewHolder{
        TextView airline, depart, arrive, duration, price, flightCode,promo;
        ImageView airlineLogo;
    }

    private Context context;
    private List<Flight> items;
    private int layoutResId;
    DisplayImageOptions imageOptions;

    public FlightSearchAdapter(Context context, List<Flight> items, int layoutResId) {
        super(context,layoutResId, items);
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;

        // init configures the process-wide ImageLoader singleton. Universal Image Loader ignores
        // later init calls once configured, so building several of these adapters keeps the first
        // configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();

    }

    @Override
    public void sort(Comparator<? super Flight> comparator) {
        // Delegates the reordering to ArrayAdapter, then notifies observers so visible rows are
        // rebound in the new order.
        super.sort(comparator);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = view;

        // Inflation and holder setup happen only for new rows; recycled rows already carry a
        // holder in their tag.
        if (v == null) {

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(XorDecoder24.decode(""));
            v = inflater.inflate(layoutResId, null);

            FlightSearchViewHolder holder = new FlightSearchViewHolder();

            holder.airline = (TextView) v.findViewById(R.id.tv_nama_maskapai);
            holder.flightCode = (TextView) v.findViewById(R.id.tv_kodePenerbangan);
            holder.depart = (TextView) v.findViewById(R.id.tv_depart);
            holder.arrive = (TextView) v.findViewById(R.id.tv_arrive);
            holder.duration = (TextView) v.findViewById(R.id.tv_duration);
            holder.price = (TextView) v.findViewById(R.id.tv_harga_tiket);
            holder.airlineLogo = (ImageView) v.findViewById(R.id.iv_logoMaskapai);
            holder.promo = (TextView) v.findViewById(R.id.iv_promo);

            v.setTag(holder);

        }

        FlightSearchViewHolder holder = (FlightSearchViewHolder) v.getTag();

        // Reads from the list field rather than getItem, so i must be below items.size().
        Flight item = items.get(i);

        // Both branches write the promo field, so a recycled row never shows the promo marker of
        // an earlier flight.
        if (item.isPromo()){
            holder.promo.setText(CustomerOrder.decode(""));
        }else
            holder.promo.setText("");

        //setup decimal
        final DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.GERMAN);

        // set value
        holder.airline.setText(item.getAirlinesName());
        holder.flightCode.setText(item.getFlightNumber());
        ImageLoader.getInstance().displayImage(item.getImage(), holder.airlineLogo, imageOptions);
        holder.depart.setText(item.getDepartureCity() + XorDecoder24.decode("") + item.getDepartureTime());
        holder.arrive.setText(item.getArrivalCity() + CustomerOrder.decode("") + item.getArrivalTime());

        // The price text is parsed as a float and grouped the German way: "1250000" becomes
        // 1.250.000 and "899000.5" becomes 899.000,5. Non-numeric text throws
        // NumberFormatException.
        holder.price.setText(XorDecoder24.decode("") + formatter.format(Float.parseFloat(item.getPriceValue())));
        // Joins the duration and the stop count with fixed labels from the two decode helpers
        // between and after them.
        holder.duration.setText(
                item.getDuration() + CustomerOrder.decode("") + item.getStop() + XorDecoder24.decode(""));

        return v;
    }
}
