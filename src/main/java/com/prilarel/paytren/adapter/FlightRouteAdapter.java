/*
 * Renders FlightRouteItem entries as rows with airline, flight code, logo, times, transit count
 * and price, reusing row views through a holder kept in the view tag. The transit count is the
 * number of parts the flight code splits into, minus one. With at least one transit, both
 * departure and arrival are cut from fixed positions of the route string; otherwise only departure
 * is. Logos load through the shared ImageLoader with the cached options built in the constructor,
 * and sort re-sorts through ArrayAdapter, then notifies observers.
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
import com.prilarel.paytren.model.Attribute;
import com.prilarel.paytren.model.FlightRouteItem;
import com.prilarel.paytren.model.LicenseInfo;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FlightRouteAdapter extends ArrayAdapter<FlightRouteItem>{

    private class FlightRouteViewHolder{
        TextView airline, depart, arrive, duration, price, flightCode,promo,transit;
        ImageView airlineLogo;
    }

    private Context context;
    private List<FlightRouteItem> items;
    private int layoutResId;
    DisplayImageOptions imageOptions;

    public FlightRouteAdapter(Context context, List<FlightRouteItem> items, int layoutResId) {
        super(context, layoutResId, items);
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }


    @Override
    public void sort(Comparator<? super FlightRouteItem> comparator) {
        super.sort(comparator);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View v = view;

        // At this point view and v are the same reference; only new rows are inflated and given a
        // holder.
        if (view == null) {

            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(LicenseInfo.decode(""));
            v = inflater.inflate(layoutResId, null);

            FlightRouteViewHolder holder = new FlightRouteViewHolder();

            holder.airline = (TextView) v.findViewById(R.id.tv_nama_maskapai);
            holder.flightCode = (TextView) v.findViewById(R.id.tv_kodePenerbangan);
            holder.depart = (TextView) v.findViewById(R.id.tv_depart);
            holder.arrive = (TextView) v.findViewById(R.id.tv_arrive);
            holder.duration = (TextView) v.findViewById(R.id.tv_duration);
            holder.price = (TextView) v.findViewById(R.id.tv_harga_tiket);
            holder.airlineLogo = (ImageView) v.findViewById(R.id.iv_logoMaskapai);
            holder.promo = (TextView) v.findViewById(R.id.iv_promo);
            holder.transit = (TextView) v.findViewById(R.id.tv_transit);

            v.setTag(holder);
        }

        FlightRouteViewHolder holder = (FlightRouteViewHolder) v.getTag();

        FlightRouteItem item = items.get(i);

        //setup decimal
        final DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.GERMAN);

        // set value
        holder.airline.setText(item.getAirline());
        holder.flightCode.setText(item.getFlightCode());
        // The ImageLoader singleton must already be initialised with a configuration before this
        // runs, or Universal Image Loader throws. This adapter does not initialise it itself.
        ImageLoader.getInstance().displayImage(item.getAirlineLogo(), holder.airlineLogo, imageOptions);

        String flightcode = item.getFlightCode().toString();
        String[] flightcodeArray = flightcode.split(Attribute.decode(""));
        // Starts at -1 and the loop adds one per split part, so it ends at parts minus one; a code
        // that splits into three parts gives 2 transits.
        int transitflight = -1;

        // checking transit
        for(int y = 0; y < flightcodeArray.length; y++){
            System.out.println(flightcodeArray[y]);
            transitflight++;
        }

        // set transit
        if (transitflight >= 1) {
            // Departure is characters 15 to 39 of the route string, and arrival below is
            // characters 52 to 76. The route must therefore be at least 77 characters long here,
            // or substring throws.
            String departDate = item.getRoute().toString().substring(15,40);
            holder.depart.setText(departDate);

            String arriveDate = item.getRoute().toString().substring(52,77);
            holder.arrive.setText(arriveDate);

            holder.duration.setText(transitflight +
                    LicenseInfo.decode(""));
        }else{
            // With no transit, the arrival field gets a fixed label from Attribute.decode instead
            // of a time. Departure still needs a route of at least 40 characters.
            holder.arrive.setText(Attribute.decode(""));

            String departDateI = item.getRoute().toString().substring(15,40);
            holder.depart.setText(departDateI);

            holder.duration.setText(LicenseInfo.decode(""));
        }

        // The price is parsed as a float and formatted with German grouping, so "1250000" shows as
        // 1.250.000. A non-numeric price throws NumberFormatException.
        holder.price.setText(Attribute.decode("") + formatter.format(Float.parseFloat(item.getPrice())));

        return v;
    }
}
