/*
 * Lists booked tickets with type, order id, title, description, schedule, airline logo and a
 * status line. For each row it derives a payment deadline from the booking time plus the ticket's
 * time limit. For one status it shows the time left before that deadline as hours and minutes. The
 * adapter keeps the same list it hands to ArrayAdapter, so getView reads tickets by position while
 * ArrayAdapter supplies the count.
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
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.XorDecoderAl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TicketAdapter2 extends ArrayAdapter<BandaraJsonKeys> {

    private List<BandaraJsonKeys> tickets;
    DisplayImageOptions displayOptions;
    /**
     * context and layoutId are kept for inflating rows, and the layout inflated is whatever id the
     * caller passed.
     */
    private Context context;
    private int layoutId;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(XorDecoderAl.decode(""));
            convertView = inflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.ticketTypeView = (TextView) convertView.findViewById(R.id.tv_jenis_tiket);
            holder.orderIdView = (TextView) convertView.findViewById(R.id.tv_orderid);
            holder.titleView=(TextView) convertView.findViewById(R.id.tv_title);
            holder.descriptionView =(TextView) convertView.findViewById(R.id.tv_deskripsi);
            holder.timeView=(TextView) convertView.findViewById(R.id.tv_waktu);
            holder.statusView=(TextView) convertView.findViewById(R.id.tv_status);
            holder.airlineLogo=(ImageView)convertView.findViewById(R.id.iv_logoMaskapai);
            holder.ticketTypeIcon = (ImageView)convertView.findViewById(R.id.iv_jenis_tiket);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BandaraJsonKeys ticket = tickets.get(position);

        Calendar cal = Calendar.getInstance();
        // Booking times are both parsed and formatted with this decoded pattern.
        SimpleDateFormat datef = new SimpleDateFormat(BookingInfo.decode(""));
        long convert;
        long timediff;
        // The booking time is either a formatted date or raw epoch millis
        if (ticket.getBookingTime().contains(XorDecoderAl.decode(""))) {
            // In the date-text branch the deadline is the parsed time plus the limit minutes in
            // milliseconds; a 90-minute limit adds 5,400,000. On a parse failure the stack trace
            // is printed, timediff becomes 0, and the row falls to the expired label.
            convert = 0;
            try {
                Date d = datef.parse(ticket.getBookingTime());
                convert = d.getTime()+(ticket.getTimeLimitMinutes()*60*1000);
                timediff = convert-cal.getTimeInMillis();
                holder.ticketTypeView.setText(ticket.getBookingTime());
            } catch (ParseException e) {
                e.printStackTrace();
                timediff = 0;
            }
        }else{
            // Otherwise the booking time must be epoch milliseconds, and non-numeric text throws
            // NumberFormatException from getView. The type column then shows that instant
            // formatted with the same pattern.
            convert = Long.parseLong(ticket.getBookingTime())+(ticket.getTimeLimitMinutes()*60*1000);
            timediff = convert-cal.getTimeInMillis();
            holder.ticketTypeView.setText(datef.format(Long.parseLong(ticket.getBookingTime())));
        }

        // Prints the booking time, the current time and their difference to standard output on
        // every bind.
        System.out.println(ticket.getBookingTime() + BookingInfo.decode("") + cal.getTimeInMillis() + XorDecoderAl.decode("") + timediff);
        String formatTimeremain;

        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTimeInMillis(timediff);

        SimpleDateFormat simpledate = new SimpleDateFormat(BookingInfo.decode(""));
        String date = simpledate.format(myCalendar.getTime());
        // Whole hours left choose the format. 100 minutes left (6,000,000 ms) gives 1 hour and 100
        // - 60 = 40 minutes. 45 minutes left gives 0 hours, so the minute-only form shows 45. A
        // deadline at or before now gives the decoded expired text instead.
        int hou = (int) TimeUnit.MILLISECONDS.toHours(timediff);
        if (timediff>0){
            if(hou>0) {
                formatTimeremain = String.format(context.getString(R.string.hourminutes_left)
                        , TimeUnit.MILLISECONDS.toHours(timediff)
                        , TimeUnit.MILLISECONDS.toMinutes(timediff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timediff))
                );
            }else {
                formatTimeremain = String.format(context.getString(R.string.miutes_left)
                        , TimeUnit.MILLISECONDS.toMinutes(timediff) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timediff))
                );
            }
        }else
            formatTimeremain = XorDecoderAl.decode("");


        holder.orderIdView.setText(BookingInfo.decode("") + ticket.getOrderId());
        ImageLoader.getInstance().displayImage(ticket.getLogoUrl(), holder.airlineLogo, displayOptions);
        holder.titleView.setText(ticket.getTitle());
        holder.descriptionView.setText(ticket.getDescription());
        holder.timeView.setText(ticket.getSchedule());
        // Statuses are compared with fixed literals in order. Only the first match shows the
        // countdown; the next two matches and any other status each show a fixed decoded label.
        if(ticket.getStatus().contentEquals("")){
            holder.statusView.setText(formatTimeremain);
        }else if(ticket.getStatus().contentEquals("")) {
            holder.statusView.setText(XorDecoderAl.decode(""));
        }else if(ticket.getStatus().contentEquals("")){
            holder.statusView.setText(BookingInfo.decode(""));

        }else{
            holder.statusView.setText(XorDecoderAl.decode(""));

        }

        return convertView;
    }

    public TicketAdapter2(Context context, List<BandaraJsonKeys> tickets, int layoutId) {
        super(context, layoutId, tickets);

        this.context = context;
        this.tickets = tickets;
        this.layoutId = layoutId;

        // Logos are cached in memory and on disk and shown without animation, so a logo shared by
        // several tickets can be reused across rows.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();
    }

    private class ViewHolder {
        TextView ticketTypeView, orderIdView,titleView,descriptionView,timeView,statusView;
        ImageView airlineLogo,ticketTypeIcon;
    }
}
