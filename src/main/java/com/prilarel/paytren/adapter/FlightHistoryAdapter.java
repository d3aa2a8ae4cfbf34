/*
 * Renders each FlightBookingDetails as one row of a booking-history list, filling a cached
 * ViewHolder with the transaction number, date, route, status, time left and an optional return
 * leg. The constructor initializes the shared ImageLoader and builds airlineMap from the airline
 * list stored in preferences, so getView can turn a stored airline key into a display name.
 * getView inflates and tags a row only when no recycled view is given, then reads the holder back
 * and sets each item-dependent field. The return-leg block is shown only when the item carries a
 * return date, and most hidden views are made visible again explicitly because rows are reused.
 */
package com.prilarel.paytren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Transaksi.Flight.FlightBookingDetails;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.ExtraKeys;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightHistoryAdapter extends ArrayAdapter<FlightBookingDetails> {
    Context context;
    /**
     * Display options with memory and disk caching; they are options for the ImageLoader, not the
     * loader itself.
     */
    DisplayImageOptions imageLoader;
    Locale locale;
    PrefsManager prefs;
    /**
     * Maps an airline key to its full JSON entry; stays null when the preference is empty, and
     * getView then shows the raw key instead.
     */
    JSONObject airlineMap;


    public FlightHistoryAdapter(Context context, List<FlightBookingDetails> objects) {
        super(context, R.layout.list_flight_history, objects);
        this.context = context;
        // Initializes the global ImageLoader singleton with the library's default configuration
        // for this context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        imageLoader = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
        locale = getContext().getResources().getConfiguration().locale;
        prefs = new PrefsManager(context);
        // The map is built only when the stored airline string is non-empty, so a fresh install
        // leaves airlineMap null.
        if (!prefs.getString2("PREF_TIKET_AIRLINES").isEmpty()) {
            try {
                // Build a lookup of the stored airlines
                airlineMap = new JSONObject();
                JSONArray airlineArray = new JSONObject(prefs.getString2("PREF_TIKET_AIRLINES")).getJSONArray(XorStrings.decode(""));
                for (int i = 0; i < airlineArray.length(); i++) {
                    JSONObject jo = airlineArray.getJSONObject(i);
                    // JSONObject.put replaces an existing key, so when two entries share a key the
                    // later one wins.
                    airlineMap.put(jo.getString(ExtraKeys.decode("")), jo);

                }
            } catch (JSONException e) {
                // Malformed stored JSON is logged and construction continues without failing.
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing convertView is inflated; a recycled row already carries its ViewHolder in
        // its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(XorStrings.decode(""));
            // Inflated with a null parent, so the root's layout_* attributes are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.list_flight_history, null);

            ViewHolder holder = new ViewHolder();
            holder.transactionNumber = (TextView) convertView.findViewById(R.id.tv_notrx);
            holder.date = (TextView) convertView.findViewById(R.id.tv_tanggal);
            holder.origin = (TextView) convertView.findViewById(R.id.tv_org);
            holder.destination = (TextView) convertView.findViewById(R.id.tv_des);
            holder.departFlight = (TextView) convertView.findViewById(R.id.tv_depflight);
            holder.departBookingCode = (TextView) convertView.findViewById(R.id.tv_kodebooking);
            holder.airlineDepart = (TextView) convertView.findViewById(R.id.tv_acdep);
            holder.airlineReturn = (TextView) convertView.findViewById(R.id.tv_acret);
            holder.departReturn = (TextView) convertView.findViewById(R.id.tv_departret);
            holder.departReturnTime = (TextView) convertView.findViewById(R.id.tv_depart_time_ret);
            holder.returnKodeBooking = (TextView) convertView.findViewById(R.id.tv_kodebookingret);
            holder.returnLayout = (LinearLayout) convertView.findViewById(R.id.ll_return);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.expireText = (TextView) convertView.findViewById(R.id.tv_expire);
            holder.bookingCode = (TextView) convertView.findViewById(R.id.tv_bookingcode);
            holder.returnBookingCode = (TextView) convertView.findViewById(R.id.tv_bookingcoderet);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            // Storing the holder lets later calls skip the findViewById lookups.
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        FlightBookingDetails item = getItem(position);

        // The notes value chooses the type label; the first matching branch wins and any other
        // value falls through to the railink label.
        if (item.getNotes().equalsIgnoreCase(ExtraKeys.decode(""))){
            holder.type.setText(XorStrings.decode(""));
        }else if (item.getNotes().equalsIgnoreCase(ExtraKeys.decode(""))){
            holder.type.setText(context.getString(R.string.pesawat));
        }else {
            holder.type.setText(context.getString(R.string.railink));
        }
        // Values are shown by the getter the code uses: getTransit fills the date field and
        // getOrigin fills the transaction number.
        holder.date.setText(item.getTransit());
        holder.transactionNumber.setText(item.getOrigin());
        // An empty class code marks the booked state, which shows a countdown or EXPIRED.
        if (item.getClassCode().equalsIgnoreCase("")) {
            holder.status.setText(R.string.booked);
            holder.expireText.setVisibility(View.VISIBLE);
            // getTripType holds minutes left. Example: 1505 minutes gives 90,300,000 ms, days 1,
            // hours 25 - 24 = 1, minutes 1505 - 1500 = 5, so the days/hours/minutes text is used.
            if (item.getTripType() > 0) {
                // Remaining time is given in minutes
                long millis = item.getTripType() * 60000;
                int days =(int) TimeUnit.MILLISECONDS.toDays(millis);
                int hours =(int) (TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.DAYS.toHours(days));
                int minute =(int) (TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
                // The largest non-zero unit picks the format; 45 minutes gives days 0 and hours 0,
                // so only the minutes string is shown.
                if (days > 0) {
                    holder.expireText.setText(String.format(getContext().getString(R.string.days_hours_minuters_left), days, hours, minute));
                } else if (hours > 0) {
                    holder.expireText.setText(String.format(getContext().getString(R.string.hourminutes_left), hours, minute));
                } else {
                    holder.expireText.setText(String.format(getContext().getString(R.string.miutes_left), minute));
                }

            } else {
                // Zero or negative minutes hide the countdown and show the literal EXPIRED.
                holder.expireText.setVisibility(View.GONE);
                holder.status.setText("EXPIRED");
            }
        } else {
            if (item.getClassCode().equalsIgnoreCase("") && (item.getContact().isEmpty() || item.getContact().equalsIgnoreCase(XorStrings.decode("")) || item.getContact().equalsIgnoreCase("null"))) {
                holder.status.setText(R.string.sukses_cap);
                holder.expireText.setVisibility(View.GONE);
            } else if (item.getClassCode().equalsIgnoreCase("") &&
                    !item.getContact().isEmpty() && !item.getContact().equalsIgnoreCase("null")) {
                holder.status.setText(item.getContact());

                holder.expireText.setVisibility(View.GONE);
            }
        }

        // Runs after the status logic above, so an empty ticket number overrides whatever status
        // was set and hides the expiry text.
        if (item.getTicketNumber().equalsIgnoreCase("")) {
            holder.status.setText(ExtraKeys.decode(""));
            holder.expireText.setVisibility(View.GONE);
        }
        // Builds the outbound route as getPassengerName, a separator, then getFlightNumber; insert
        // at 0 on an empty builder acts like append.
        holder.origin.setText(new StringBuilder().insert(0, item.getPassengerName()).append(XorStrings.decode("")).append(item.getFlightNumber()).toString());

        // getPrice supplies the departure date and getArrivalTime the outbound booking code.
        String dt = item.getPrice();
        String ret_book = item.getArrivalTime();
        // Airline names are resolved only for this notes value; the key comes from
        // getPassengerTotal, and a key missing from the map throws JSONException, which is logged
        // and leaves the text unset in this call.
        if (item.getNotes().equalsIgnoreCase(ExtraKeys.decode(""))){
            try {
                if (airlineMap != null) {
                    holder.airlineDepart.setText(airlineMap.getJSONObject(item.getPassengerTotal()).getString(XorStrings.decode("")));
                } else {
                    holder.airlineDepart.setText(item.getPassengerTotal());

                }
            } catch (JSONException e){
                e.printStackTrace();
            }

        }else if (item.getNotes().equalsIgnoreCase(ExtraKeys.decode(""))){
            holder.airlineDepart.setText("");
        }else {
            holder.airlineDepart.setText("");
        }
        // The departure date is passed to AppUtils.convertDateFormat together with the pattern
        // yyyy-MM-dd.
        holder.departFlight.setText(AppUtils.convertDateFormat("yyyy-MM-dd",XorStrings.decode(""),dt));
        // The booking-code label and value are hidden or shown together; the else sets VISIBLE
        // explicitly because a reused row may have been hidden.
        if (ret_book.isEmpty()) {
            holder.departBookingCode.setVisibility(View.GONE);
            holder.bookingCode.setVisibility(View.GONE);
        } else {
            holder.departBookingCode.setText(ret_book);
            holder.departBookingCode.setVisibility(View.VISIBLE);
            holder.bookingCode.setVisibility(View.VISIBLE);
        }

        // getSeatCode holds the return date; an empty value or the text "null" marks a one-way
        // trip, so the return block is hidden and the row is returned early.
        if (item.getSeatCode().equalsIgnoreCase("null") || item.getSeatCode().isEmpty()) {
            holder.returnLayout.setVisibility(View.GONE);
            return convertView;
        } else {
            holder.returnLayout.setVisibility(View.VISIBLE);

            // Same lookup as the outbound airline, keyed by getCabinClass instead.
            if (item.getNotes().equalsIgnoreCase(ExtraKeys.decode(""))){
                try {
                    if (airlineMap != null) {
                        holder.airlineReturn.setText(airlineMap.getJSONObject(item.getCabinClass()).getString(XorStrings.decode("")));
                    } else {
                        holder.airlineReturn.setText(item.getCabinClass());

                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }else if (item.getNotes().equalsIgnoreCase(ExtraKeys.decode(""))){
                holder.airlineReturn.setText("");
            }else {
                holder.airlineReturn.setText("");
            }
            holder.departReturnTime.setText(AppUtils.convertDateFormat("yyyy-MM-dd",XorStrings.decode(""),item.getSeatCode()));
            // The return route reverses the outbound one: getFlightNumber first, then
            // getPassengerName.
            holder.departReturn.setText(new StringBuilder().insert(0, item.getFlightNumber()).append(ExtraKeys.decode("")).append(item.getPassengerName()).toString());
            // Unlike the outbound code, the return booking code is also checked for null before
            // hiding both of its views.
            if (item.getDuration() == null || item.getDuration().isEmpty()) {
                holder.returnBookingCode.setVisibility(View.GONE);
                holder.returnKodeBooking.setVisibility(View.GONE);

                return convertView;
            } else {
                holder.returnKodeBooking.setText(item.getDuration());
                holder.returnKodeBooking.setVisibility(View.VISIBLE);
                holder.returnBookingCode.setVisibility(View.VISIBLE);

            }

            return convertView;
        }
    }

    /**
     * Caches the row's child views so each bind only sets text and visibility.
     */
    private class ViewHolder {
        TextView transactionNumber;
        TextView date;
        TextView origin;
        TextView destination;
        TextView departFlight;
        TextView airlineDepart;
        TextView airlineReturn;
        TextView departBookingCode;
        TextView returnKodeBooking;
        TextView departReturnTime;
        TextView departReturn;
        TextView bookingCode;
        TextView returnBookingCode;
        TextView status;
        TextView expireText;
        TextView type;
        LinearLayout returnLayout;

    }
}
