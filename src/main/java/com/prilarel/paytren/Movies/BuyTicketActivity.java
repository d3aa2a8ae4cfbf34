/*
 * Ticket order form: fills the theater, showtime and ticket-count spinners from fixed lists, loads
 * a cover image, lets the user pick a date from a calendar dialog and seats from
 * ChooseSeatActivity, then confirms the purchase by returning to MainActivity. The date flow
 * shares selectedDate, dateDialog and calendarView among the field's click listener, the dialog
 * buttons and the calendar callback. A click builds the dialog, seeds it from the field's text or
 * from today, and each day change updates the title and selectedDate. The positive button then
 * copies selectedDate into the field. pilihKursi and buyNow take a View parameter, which is the
 * shape used for layout onClick handlers, and the chosen seats come back through onActivityResult.
 */
package com.prilarel.paytren.Movies;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorStringDecoder;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.XorDecoderAf;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BuyTicketActivity extends AppCompatActivity {
    Context context;
    ImageView coverImage;
    Spinner theaterSpinner, timeSpinner, ticketCountSpinner;
    EditText dateEdit, seatEdit;
    AlertDialog dateDialog;
    CalendarView calendarView;
    /**
     * Holds the display string for the date chosen in the open dialog. It is written when the
     * dialog opens and on each day change, and read only by the positive button, so cancelling
     * leaves the field untouched.
     */
    private String selectedDate;
    private Long selectedMillis;
    DateFormat displayFormat, parseFormat;

    ArrayList<String> theaterList = new ArrayList<>();
    ArrayList<String> timeList = new ArrayList<>();
    ArrayList<String> ticketCountList = new ArrayList<>();
    DisplayImageOptions imageOptions;
    DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_ticket);
        context = this;

        dialogHelper = new DialogHelper(context);

        // EXACTLY_STRETCHED scales the image to the view's exact bounds, which may change its
        // proportions. Caching it in memory and on disk avoids downloading it again when the
        // screen reopens.
        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        theaterSpinner = (Spinner) findViewById(R.id.sp_theater);
        ticketCountSpinner = (Spinner) findViewById(R.id.sp_jumlah_tiket);
        timeSpinner = (Spinner) findViewById(R.id.sp_jam);
        seatEdit = (EditText) findViewById(R.id.et_nokursi);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        dateEdit = (EditText) findViewById(R.id.et_tanggal);
        parseFormat = new SimpleDateFormat("");
        // The same formatter produces the text for both the dialog title and the date field, so
        // the two always show the same form.
        displayFormat = new SimpleDateFormat(XorStringDecoder.decode(""));
        dateEdit.setOnClickListener(dateClickListener);

        theaterList.add(ViewFactory.xorDecode(""));
        theaterList.add(XorStringDecoder.decode(""));

        timeList.add(ViewFactory.xorDecode(""));
        timeList.add(XorStringDecoder.decode(""));
        timeList.add(ViewFactory.xorDecode(""));
        timeList.add(XorStringDecoder.decode(""));

        ticketCountList.add("");
        ticketCountList.add("");
        ticketCountList.add("");
        ticketCountList.add(ViewFactory.xorDecode(""));
        ticketCountList.add(XorStringDecoder.decode(""));
        ticketCountList.add(ViewFactory.xorDecode(""));
        ticketCountList.add(XorStringDecoder.decode(""));
        ticketCountList.add(ViewFactory.xorDecode(""));
        ticketCountList.add(XorStringDecoder.decode(""));
        ticketCountList.add(ViewFactory.xorDecode(""));


        // No separate drop-down layout is set, so each ArrayAdapter uses simple_list_item_1 for
        // both the closed spinner and its drop-down rows.
        ArrayAdapter adpTheater = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, theaterList);
        ArrayAdapter adpTime = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, timeList);
        ArrayAdapter adpTicketCount = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, ticketCountList);

        timeSpinner.setAdapter(adpTime);
        ticketCountSpinner.setAdapter(adpTicketCount);
        theaterSpinner.setAdapter(adpTheater);


        //load gambar cover
        ImageLoader imageLoader = ImageLoader.getInstance();
        // getInstance returns the library's shared loader, which must have been initialised with a
        // configuration before displayImage is called.
        imageLoader.displayImage(XorStringDecoder.decode(""), coverImage, imageOptions);

    }

    /**
     * Builds a new dialog on every click and stores it in dateDialog, so the click listener and
     * the calendar callback can change the title of the dialog that is showing.
     */
    private AlertDialog createDateDialog(final EditText editText){
        // This local shadows the calendarView field; the field is assigned later from the shown
        // dialog.
        View calendarView = getLayoutInflater().inflate(R.layout.calendar_view, null);
        dateDialog = new AlertDialog.Builder(context)
                .setTitle(XorStringDecoder.decode(""))
                .setView(calendarView)
                .setPositiveButton(ViewFactory.xorDecode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GregorianCalendar maxDate = new GregorianCalendar();
                        maxDate.add(Calendar.DATE, -1);
                        long max = maxDate.getTime().getTime();
                        // Copies whatever selectedDate holds at the moment of the click. The
                        // negative button only dismisses the dialog.
                        editText.setText(selectedDate);
                    }
                })
                .setNegativeButton(XorStringDecoder.decode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        return dateDialog;
    }

    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final EditText editText = (EditText) v;
            AlertDialog dialog = createDateDialog(editText);
            // The dialog must be shown before findViewById, because AlertDialog installs its
            // content view during show; before that the lookup returns null.
            dialog.show();
            calendarView = (CalendarView) dialog.findViewById(R.id.calendarView);
            // An empty field is seeded with today's date, so pressing the positive button without
            // touching the calendar writes today, which is also where the calendar starts.
            if(editText.length() == 0){
                Calendar today = Calendar.getInstance();
                String todayString = displayFormat.format(today.getTime());
                dateDialog.setTitle(todayString);
                selectedDate = todayString;
                selectedMillis = today.getTimeInMillis();
            }else {
                if(editText.length() > 0){
                    String date = editText.getText().toString();
                    // Parses the field's text with its own pattern. Text that does not match
                    // raises ParseException, which is only logged; the calendar then keeps its
                    // default date and selectedDate keeps its previous value.
                    DateFormat dateFormat = new SimpleDateFormat(XorDecoderAf.decode(""));
                    try {
                        // This local shares its name with the field, which is why the assignment
                        // below qualifies the field with BuyTicketActivity.this.
                        Date selectedDate = dateFormat.parse(date);
                        long millis = selectedDate.getTime();
                        calendarView.setDate(millis);
                        dateDialog.setTitle(date);
                        BuyTicketActivity.this.selectedDate = date;
                        selectedMillis = millis;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                    DateFormat defFormat = new SimpleDateFormat(DepositItem.decode(""));
                    String selectedDate = null;
                    // CalendarView months are zero-based, so 5 March arrives as month 2 and
                    // becomes 3 here.
                    month = month +1;
                    try {
                        // Joins day, month and year with separators, parses the result with
                        // defFormat, then reformats it with displayFormat. If parsing fails the
                        // local stays null, and that null becomes both the title and the stored
                        // selection.
                        selectedDate = displayFormat.format(defFormat.parse(dayOfMonth+PrefsManager.xorString("")+month+DepositItem.decode("")+year));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.d(PrefsManager.xorString(""),DepositItem.decode("")+selectedDate);
                    dateDialog.setTitle(selectedDate);
                    BuyTicketActivity.this.selectedDate = selectedDate;
                    // getDate returns the calendar's selected date in milliseconds.
                    selectedMillis = calendarView.getDate();
                }
            });
        }
    };

    public void pilihKursi(View v){
        // Uses request code 1. onActivityResult does not check the request or result code, so any
        // returned intent is treated as a seat selection.
        startActivityForResult(new Intent(context, ChooseSeatActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No result data when the seat picker is left without choosing
        if (data == null) {
            return;
        }
        // When an intent comes back, the seat list extra is expected to be present. The count
        // extra defaults to 0 when it is absent.
        ArrayList<String> selectedSeat = data.getStringArrayListExtra(ViewFactory.xorDecode(""));
        int seatCount = data.getIntExtra(XorStringDecoder.decode(""), 0);
        String seat = "";
        // A separator is added after every seat, including the last, so seats A1 and A2 give A1,
        // separator, A2, separator.
        for(int i = 0;i<selectedSeat.size();i++){
            seat = seat + selectedSeat.get(i) + ViewFactory.xorDecode("");
        }

        // Replaces any earlier seat text rather than adding to it.
        seatEdit.setText(seat);
    }

    public void buyNow(View view) {
        // The positive action starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP. If a MainActivity
        // is already in the task, every activity above it, this one included, is finished, and the
        // user lands back there.
        dialogHelper.showConfirmDialog(ViewFactory.xorDecode(""),
                XorStringDecoder.decode(""),
                ViewFactory.xorDecode(""),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(context, MainActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
    }
}
