/*
 * Wraps the Android dialogs the screens use: alerts, confirmations, PIN entry, progress spinners,
 * web pages, date, time and calendar pickers, and a license-upgrade offer. Each method builds its
 * dialog on the stored Context and, in most cases, shows it only while that Activity is not
 * finishing. A six-digit masked PIN field lives in a static that each PIN dialog replaces, so
 * callers read it back through getPinField inside their click listener. Progress display is
 * delayed through a main-looper Handler, and dismissProgress cancels a pending show before hiding
 * a visible one. The later methods only forward to the earlier ones under other names and argument
 * orders.
 */
package com.prilarel.paytren.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prilarel.paytren.BeliLisensiUpgradeActivity;
import com.prilarel.paytren.LoginActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ScrollWebView;
import com.prilarel.paytren.UpgradeLisensiActivity;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.ActionKeys2;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.LabelCipher;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.ProductQuantity;
import com.prilarel.paytren.model.StringCipher;
import com.prilarel.paytren.model.TextCipher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to one Context; most methods cast it to Activity without checking, so they
 * need an Activity, while the constructor, dismissProgress, showTextDialog and the progress
 * runnable check first.
 */
public class DialogHelper {

    /**
     * Used both to build views and dialogs and, through the cast, to check isFinishing and start
     * activities.
     */
    Context context;

    /**
     * Set by showProgress and reset to null by dismissProgress, so a non-null pair means a show
     * may still be pending.
     */
    Handler handler;
    /**
     * Created on first use and then reused: later showProgress calls dismiss it, change its
     * message and show it again.
     */
    ProgressDialog progressDialog;
    Runnable progressRunnable;
    /**
     * Only showPinDialog assigns this field, from its inflated layout, so getPinInput returns null
     * until that dialog has been built once.
     */
    EditText pinInput;
    /**
     * Static, so all DialogHelper instances share it, and each PIN dialog replaces it; a listener
     * reading it gets the field of the most recently built dialog.
     */
    public static EditText pinField;

    // Decodes from the end, XOR-ing characters alternately with 0x6f and 0x10
    public static String decrypt(String input) {
        // The alternation is counted from the end, so the last character always uses 0x6f and the
        // first one uses 0x6f only when the length is odd; for length 3 the indexes 2, 1, 0 use
        // 0x6f, 0x10, 0x6f.
        final int length = input.length();
        char[] end = new char[length];
        int i = length-1;
        while(i >= 0) {
            end[i] = (char) (input.charAt(i) ^ 0x6f);
            // Stops the loop when the 0x6f step has just handled index 0, so an odd length never
            // reads index -1.
            if(--i < 0) break;
            end[i] = (char) (input.charAt(i) ^ 0x10);
            i--;
        }
        return new String(end);
    }
    public DialogHelper(Context context2)
    {
        context = context2;
        // Only an Activity context gets a PIN field here, and a helper built on another Context
        // leaves the shared static field as it was.
        if(context2 instanceof Activity) {
            pinField = new EditText(context);
            pinField.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] FilterArray = new InputFilter[1];
            // Caps the PIN at six characters, and the number input type plus the password
            // transformation keep it numeric and masked.
            FilterArray[0] = new InputFilter.LengthFilter(6);
            pinField.setFilters(FilterArray);
            pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
    public void clearSession(){
        // The local broadcast goes out on every call, even when no login is stored, so listeners
        // are told the session ended either way.
        Intent intent = new Intent("EXPIRED");
        intent.putExtra("PREF_LOGIN", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        PrefsManager prefsManager = new PrefsManager(context);
        boolean login = prefsManager.getBoolean("PREF_LOGIN");
        // The six keys are removed only when the stored login flag is true, so a second call after
        // logout changes nothing in the preferences.
        if(login){
            prefsManager.removePref("PREF_LOGIN");
            prefsManager.removePref("PREF_HP");
            prefsManager.removePref("PREF_NAMA");
            prefsManager.removePref("PREF_IMEI");
            prefsManager.removePref("PREF_LEVEL");
            prefsManager.removePref("PREF_TOKEN");
        }

    }
    /**
     * Same broadcast and preference clearing as clearSession, but it also asks the user to log in
     * again when a stored login was found.
     */
    public void handleSessionExpired(){
        Intent intent = new Intent("EXPIRED");
        intent.putExtra("PREF_LOGIN", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        PrefsManager prefsManager = new PrefsManager(context);
        boolean login = prefsManager.getBoolean("PREF_LOGIN");
        if(login){
                prefsManager.removePref("PREF_LOGIN");
                prefsManager.removePref("PREF_HP");
                prefsManager.removePref("PREF_NAMA");
                prefsManager.removePref("PREF_IMEI");
                prefsManager.removePref("PREF_LEVEL");
                prefsManager.removePref("PREF_TOKEN");

                // The prompt appears only inside the stored-login branch, so a session already
                // cleared gives the broadcast but no dialog.
                if( !((Activity) context).isFinishing())
                    {
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle(BankItem.decode(""))
                            .setMessage(R.string.silahkan_login_kembali)
                            .setPositiveButton(ActionKeys.decode(""), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 300);
                                }
                            }).show();
                    }

        }

    }



    public void dismissProgress() {
        // Cancelling the pending runnable first stops a delayed showProgress from popping the
        // dialog up after the caller already asked to hide it.
        if(handler != null && progressRunnable != null){
            handler.removeCallbacks(progressRunnable);
            handler = null;
            progressRunnable = null;
        }
        // The dialog object is kept, not nulled, so the next showProgress reuses it, and a
        // finishing Activity is skipped to avoid dismissing on a dying window.
        if(progressDialog !=null && progressDialog.isShowing()){
            if(context instanceof Activity) {
                if( !((Activity) context).isFinishing())
                {
                    progressDialog.dismiss();
                }
            }
        }
    }

    public void showPinInputDialog(String title, DialogInterface.OnClickListener ok){
        if(context instanceof Activity) {
            // A fresh field is made for each dialog because a view can belong to only one parent,
            // and reusing the constructor's field in a second dialog would fail.
            pinField = new EditText(context);
            pinField.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(6);
            pinField.setFilters(FilterArray);
            pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Unlike the field creation above, this cast is not guarded, so a non-Activity context
        // throws a ClassCastException here.
        if( !((Activity) context).isFinishing())
        {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(pinField)
                    .setPositiveButton(BankItem.decode(""), ok).show();
        }
    }

    /**
     * Returns whichever PIN field was created last by the constructor or a PIN dialog, which is
     * the one in the dialog now on screen when read from its OK listener.
     */
    public static EditText getPinField() {
        return pinField;
    }

    public void showPinInputDialogDismissable(String title, Boolean cancelable, DialogInterface.OnClickListener ok, DialogInterface.OnDismissListener dismiss){
        if(context instanceof Activity) {
            pinField = new EditText(context);
            pinField.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(6);
            pinField.setFilters(FilterArray);
            pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if( !((Activity) context).isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            // Passing false keeps back and outside taps from closing the dialog, so it leaves only
            // through the button or a programmatic dismiss.
            builder.setCancelable(cancelable);
            builder.setView(pinField);
            builder.setPositiveButton(ActionKeys.decode(""), ok);
            // AlertDialog.Builder only offers setOnDismissListener from API 17, so older devices
            // create the dialog first and attach the listener to it directly.
            if (Build.VERSION.SDK_INT >= 17) {
                builder.setOnDismissListener(dismiss);
                builder.show();
            } else {
                AlertDialog alertDialog = builder.create();
                alertDialog.setOnDismissListener(dismiss);
                alertDialog.show();
            }
        }
    }

    public EditText getPinInput() {
        return pinInput;
    }

    /**
     * Each call replaces handler and progressRunnable with new ones, and the dialog appears after
     * mil milliseconds; with 0 it is posted to the next turn of the main loop.
     */
    public void showProgress(final String message, final boolean cancel, int mil){

        // Binding to the main looper means the runnable, and with it the ProgressDialog creation
        // and show, runs on the UI thread whatever thread called showProgress.
        handler = new Handler(Looper.getMainLooper());
        progressRunnable = new Runnable() {
            @Override
            public void run() {

                // The first run builds the dialog; later runs dismiss the showing one and show it
                // again so the new message and cancel flag take effect.
                if(progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(cancel);

                    if(context instanceof Activity) {
                        if( !((Activity) context).isFinishing())
                        {
                            //show dialog
                            progressDialog.show();
                        }
                    }
                }
                else{
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    progressDialog.setMessage(message);
                    progressDialog.setCancelable(cancel);

                    if(context instanceof Activity) {
                        if( !((Activity) context).isFinishing())
                        {
                            //show dialog
                            progressDialog.show();
                        }
                    }
                }
            }
        };
        handler.postDelayed(progressRunnable, mil);
    }

    public void showWaitDialog()
    {

        // Not cancelable, so the wait dialog stays until dismissProgress or hideLoading is called.
        showProgress(context.getString(R.string.mohon_tunggu), false, 0);
    }

    public void showAlert(String title, String message, boolean cancelable, String okButton, DialogInterface.OnClickListener listener){
        if( !((Activity) context).isFinishing())
        {
            //show dialog
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(okButton, listener)
                    .show();
        }
    }

    public void showTextDialog(String title, final String message){
        // The message is passed again through setMessage below, so the dialog shows it as a plain
        // message and this TextView is not attached to it.
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextIsSelectable(true);
        // This is the one dialog method that checks the context type before the cast, so a
        // non-Activity context shows nothing instead of throwing.
        if(context instanceof Activity && !((Activity) context).isFinishing())
        {
            //show dialog
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(ActionKeys.decode(""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();
            ((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(255, 152, 0));
        }
    }

    public void showConfirmDialog(String title, String message, String okButton, DialogInterface.OnClickListener listener){
        if( !((Activity) context).isFinishing())
        {
            //show dialog
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okButton, listener)
                    .show();
        }
    }

    /**
     * Not cancelable, so the user must pick one of the two buttons; the empty negative listener
     * still closes the dialog because AlertDialog buttons dismiss on click.
     */
    public void showNegativeConfirmDialog(String title, String message, String okButton, String negativebutton, DialogInterface.OnClickListener listener){
        if( !((Activity) context).isFinishing())
        {
            //show dialog
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setCancelable(false)
                    .setMessage(message)
                    .setNegativeButton(negativebutton , new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setPositiveButton(okButton, listener)
                    .show();
        }
    }

    /**
     * The given view becomes the dialog content, so it must not already have a parent, and the
     * caller reads its state in the OK listener.
     */
    public void showViewDialog(String title, View view, DialogInterface.OnClickListener listener, String okButton, String cancelButton){
        if( !((Activity) context).isFinishing())
        {
            //show dialog
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(view)
                    .setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setPositiveButton(okButton, listener)
                    .show();
        }
    }

    public void showWebDialog(String title, String url, DialogInterface.OnClickListener listener, String okButton){
        // The WebView is created and starts loading before the finishing check, so a finishing
        // Activity still gets the page loaded but no dialog.
        WebView webView = new ScrollWebView(context);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true after loading the link in the same view keeps navigation inside
                // the dialog instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
        if( !((Activity) context).isFinishing())
        {
            //show dialog
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(webView)
                    .setPositiveButton(okButton, listener)
                    .show();
        }
    }

    /**
     * negative, neutral and positive must not be null because isEmpty is called on each; an empty
     * label hides its button, and each button runs its listener when one is given and then closes
     * the dialog.
     */
    public void showPinDialog(int icon, String title, String content, String value, String negative, String neutral, String positive, final View.OnClickListener negativeLis, final View.OnClickListener neutralLis, final View.OnClickListener positiveLis){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_inputpin);
        // Stretches the dialog to the screen width, since a plain Dialog would otherwise wrap its
        // content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btn_cancel =(Button) dialog.findViewById(R.id.btn_negative);
        Button btn_skip =(Button) dialog.findViewById(R.id.btn_neutral);
        Button btn_ok =(Button) dialog.findViewById(R.id.btn_positive);

        ImageView ikon = (ImageView) dialog.findViewById(R.id.iv_icon);
        TextView titleTxt = (TextView) dialog.findViewById(R.id.tv_title);
        TextView description = (TextView) dialog.findViewById(R.id.tv_keterangan);
        TextView amount = (TextView) dialog.findViewById(R.id.tv_price);

        // An icon of 0 means no icon and collapses the image view, while any other value is used
        // as a drawable resource id.
        if(icon == 0)
            ikon.setVisibility(View.GONE);
        else
            ikon.setImageResource(icon);

        titleTxt.setText(title);
        description.setText(content);
        amount.setText(value);

        // Stored in the field so the button listeners can read the entered PIN through getPinInput
        // before the dialog is dismissed.
        pinInput = (EditText) dialog.findViewById(R.id.et_pin);
        pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener runs before dismiss, so it can still read pinInput and other views
                // of the open dialog.
                if(neutralLis != null)
                    neutralLis.onClick(view);

                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(negativeLis != null)
                    negativeLis.onClick(view);

                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(positiveLis != null)
                    positiveLis.onClick(view);

                dialog.dismiss();
            }
        });

        if(!negative.isEmpty())
        btn_cancel.setText(negative);
        else
            btn_cancel.setVisibility(View.GONE);

        if(!positive.isEmpty())
        btn_ok.setText(positive);
        else
            btn_ok.setVisibility(View.GONE);

        if(!neutral.isEmpty())
        btn_skip.setText(neutral);
        else
            btn_skip.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Zeros ask showFormattedDatePicker to start from the current date.
     */
    public void showDatePickerWithFormat(EditText date, String pattern)
    {
        showFormattedDatePicker(date, pattern, 0, 0, 0);
    }

    public void showFormattedDatePicker(EditText date, String pattern,
                                        int year, int month, int day){
        // The picked date goes through an intermediate year-month-day string parsed by sdf and is
        // then reformatted with the caller's pattern for the field.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat sdf_dateonly_custom = new SimpleDateFormat(pattern);
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        int yearC = calendar.get(java.util.Calendar.YEAR);
        int monthOfYearC = calendar.get(java.util.Calendar.MONTH);
        int dayOfMonthC = calendar.get(java.util.Calendar.DAY_OF_MONTH);

        // Zero means use today's value for that part; any non-zero argument replaces it, with
        // month counted from 0 as Calendar does.
        if(year != 0)
            yearC = year;
        if(month != 0)
            monthOfYearC = month;
        if(day != 0)
            dayOfMonthC = day;

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
                Date d = null;
                try {
                    // DatePicker months start at 0, so i2 + 1 turns the picker's month index 2
                    // into month 3 before the string is parsed.
                    d = sdf.parse(i+com.prilarel.paytren.adapter.XorStrings.decode("")+(i2+1)+com.prilarel.paytren.model.XorStrings.decode("") + i3);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String str = sdf_dateonly_custom.format(d);
                // Clearing the error removes any validation mark the field had once a date is
                // chosen.
                date.setError(null);
                date.setText(str);
            }
        },yearC, monthOfYearC, dayOfMonthC);

        // When the field already holds text, it is parsed with the caller's pattern to preselect
        // that date; if parsing fails, cal stays at now and the picker moves to today.
        if(!android.text.TextUtils.isEmpty(date.getText().toString()))
        {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            try {
                cal.setTime( sdf_dateonly_custom.parse(date.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            datePickerDialog.updateDate(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), cal.get(java.util.Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.show();
    }

    /**
     * Same flow as showFormattedDatePicker with the pattern fixed to day-month-year, and it always
     * starts from today when the field is empty.
     */
    public void showDatePicker(EditText date){
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat sdf_dateonly = new SimpleDateFormat("dd-MM-yyyy");
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        int yearC = calendar.get(java.util.Calendar.YEAR);
        int monthOfYearC = calendar.get(java.util.Calendar.MONTH);
        int dayOfMonthC = calendar.get(java.util.Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
                Date d = null;
                try {
                    // The month is again shifted by one from the picker's 0-based index before
                    // parsing with sdf.
                    d = sdf.parse(i+StringCipher.decode("")+(i2+1)+TextCipher.decode("")+i3);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String str = sdf_dateonly.format(d);
                date.setError(null);
                date.setText(str);
            }
        },yearC, monthOfYearC, dayOfMonthC);

        if(!android.text.TextUtils.isEmpty(date.getText().toString()))
        {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            try {
                // Existing text must match dd-MM-yyyy to be preselected; otherwise the parse error
                // is printed and today's date is used.
                cal.setTime( sdf_dateonly.parse(date.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            datePickerDialog.updateDate(cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH), cal.get(java.util.Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.show();
    }

    /**
     * Not cancelable, and on OK it starts the intent and then finishes this Activity, so back does
     * not return to the screen that showed the message.
     */
    public void showDialogThenStart(String title, String text, final Intent intent){
        if( !((Activity) context).isFinishing())
        {
            //show dialog
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setCancelable(false)
                    .setMessage(text)
                    .setPositiveButton(ActionKeys.decode(""), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Replaces any filters the caller's EditText already had with a single six-character limit.
     */
    public void showInputDialog(String title, EditText input, DialogInterface.OnClickListener ok){
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(6);
        input.setFilters(FilterArray);
        if( !((Activity) context).isFinishing())
        {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(input)
                    .setPositiveButton(BankItem.decode(""), ok).show();
        }
    }

    /**
     * listener2 belongs to the positive button and listener to the negative one, the reverse of
     * the order of their labels in the signature.
     */
    public void showTwoButtonDialog(String title, String message, String positive, String negativeButton, DialogInterface.OnClickListener listener2, DialogInterface.OnClickListener listener){
        if( !((Activity) context).isFinishing())
        {
            //show dialog
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(negativeButton, listener)
                    .setPositiveButton(positive, listener2).show();
        }
    }
    /**
     * The neutral button only closes the dialog; the negative and positive buttons run listener
     * and listener2 as in showTwoButtonDialog.
     */
    public void showThreeButtonDialog(String title, String message, String positive, String neutral, String negativeButton, DialogInterface.OnClickListener listener2, DialogInterface.OnClickListener listener){
        if( !((Activity) context).isFinishing())
        {
            //show dialog

            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setNegativeButton(negativeButton, listener)
                    .setPositiveButton(positive, listener2)
                    .show();
        }
    }

    public void showTimePicker(final EditText timeTxt){

        TimePickerDialog mTimePicker;
        // The picker opens at 12:00 in 24-hour mode, and the chosen hour and minute fill the
        // format string passed to String.format.
        mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                timeTxt.setText(String.format(Passenger.decode(""), selectedHour, selectedMinute));
            }
        }, 12, 0, true);//Yes 24 hour time
        mTimePicker.show();
    }
    public void showCalendarDialog(final EditText editText, int style)
    {
        // The Configuration copy supplies the current locale, so the same DateFormat both parses
        // existing field text and formats picked days in the user's style.
        final java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(style, new Configuration(context.getResources().getConfiguration()).locale);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater() ;
        View view = inflater.inflate(R.layout.calendar_view, null) ;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(BankItem.decode(""));
        builder.setView(view);
        builder.setPositiveButton(ActionKeys.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // The CalendarView is looked up after show(), once the AlertDialog has installed its
        // content view.
        final AlertDialog dialog = builder.create();
        dialog.show();
        CalendarView calendarView = (CalendarView) dialog.findViewById(R.id.calendarView);
        // An empty field opens on today and puts today's formatted date in the title; the else
        // branch is always taken otherwise, as length cannot be negative.
        if(editText.length() == 0) {
            final Calendar c = Calendar.getInstance();
            String str = dateFormat.format(c.getTime());
            dialog.setTitle(str);
            calendarView.setDate(c.getTimeInMillis());
        }
        else if(editText.length() > 0) {
            final Calendar c = Calendar.getInstance();
            String dt = editText.getText().toString();
            try {
                // The field text must match this DateFormat's style and locale; on a parse error
                // the calendar keeps its default date and the title stays as built.
                c.setTime(dateFormat.parse(dt));
                calendarView.setDate(c.getTimeInMillis());
                dialog.setTitle(dt);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }

        // Every day tap writes the formatted date into the field at once, so the OK button only
        // closes the dialog and cancel does not restore the old text.
        calendarView.setOnDateChangeListener(
                new CalendarView.OnDateChangeListener() {
                    @Override
                    public void onSelectedDayChange(CalendarView view, int year, int month,
                                                    int dayOfMonth) {
                        SimpleDateFormat sdf = new SimpleDateFormat(StringMask.decode(""));
                        Calendar cal = Calendar.getInstance();
                        // cal.set keeps the current time of day, and only the date part reaches
                        // the formatted text.
                        cal.set(year, month, dayOfMonth);
                        java.util.Date dateRep = cal.getTime();
                        String formattedDate = dateFormat.format(dateRep);
                        editText.setText(formattedDate);
                        Log.d(LabelCipher.decode(""), StringMask.decode("") + formattedDate);
                    }
                });
    }
    /**
     * OK fetches the license list with the stored user id and token, then opens the upgrade screen
     * if any entry matches, or the purchase screen if none do.
     */
    public void showUpgradeDialog()
    {
        showNegativeConfirmDialog(BankItem.decode(""),
                ActionKeys.decode(""),
                BankItem.decode(""),
                ActionKeys.decode(""),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        ApiClient apiClient = new ApiClient(context);
                        PrefsManager prefsManager = new PrefsManager(context);
                        apiClient.requestLicenseList(prefsManager.getString2("PREF_USERID"),
                                prefsManager.getString2("PREF_TOKEN"),
                                new ApiClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(String respon) {

                                        try{
                                            JSONObject jsonObject = new JSONObject(respon);
                                            JSONArray jsonArray = null;
                                            JSONObject temp = null;
                                            // A JSON error here or in the loop is caught and
                                            // printed, and then neither screen is started.
                                            jsonArray = jsonObject.getJSONArray(ProductQuantity.decode(""));

                                            Intent intent = new Intent(context, UpgradeLisensiActivity.class);
                                            boolean access = false;
                                            // Every entry is checked, so the matching flag turns
                                            // true on any match, and each match puts its values as
                                            // extras on the same intent.
                                            for(int i=0; i < jsonArray.length(); i++){

                                                temp = jsonArray.getJSONObject(i);
                                                if(temp.getString(ActionKeys2.decode("")).equalsIgnoreCase("2")
                                                        && temp.getString(ProductQuantity.decode(""))
                                                        .equalsIgnoreCase(ActionKeys2.decode("")))

                                                {
                                                    access = true;

                                                    intent.putExtra(ProductQuantity.decode(""),
                                                            temp.getString(ActionKeys2.decode("")));
                                                    intent.putExtra(ProductQuantity.decode(""),
                                                            temp.getString(ActionKeys2.decode("")));
                                                }
                                            }
                                            // The intent carries the extras gathered from the
                                            // matching entries, while the purchase screen gets
                                            // none.
                                            if(access)
                                                context.startActivity(intent);
                                          else
                                          {
                                              Intent intent2 = new Intent(context, BeliLisensiUpgradeActivity.class);
                                              context.startActivity(intent2);
                                          }
                                        }catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    }
                });
    }

    // The names and argument orders the screens use for the dialogs above.

    public void showLoading() {
        // Same as showWaitDialog: an uncancelable wait message, shown on the next main-loop turn.
        showWaitDialog();
    }

    public void showLoading(String message, boolean cancelable, int delayMillis) {
        showProgress(message, cancelable, delayMillis);
    }

    public void hideLoading() {
        dismissProgress();
    }

    public void showInfo(String title, String message) {
        showTextDialog(title, message);
    }

    public void showMessage(String title, String message) {
        showTextDialog(title, message);
    }

    public void showMessageDialog(String title, String message) {
        showTextDialog(title, message);
    }

    public void showDialog(String title, String message) {
        showTextDialog(title, message);
    }

    /**
     * Only title and message, so this goes to showTextDialog with its built-in button rather than
     * to the five-argument showAlert.
     */
    public void showAlert(String title, String message) {
        showTextDialog(title, message);
    }

    public void showDialog(String title, String message, String okButton, DialogInterface.OnClickListener listener) {
        showConfirmDialog(title, message, okButton, listener);
    }

    public void showDialogWithAction(String title, String message, String okButton, DialogInterface.OnClickListener listener) {
        showConfirmDialog(title, message, okButton, listener);
    }

    public void showInfoWithButton(String title, String message, String okButton, DialogInterface.OnClickListener listener) {
        showConfirmDialog(title, message, okButton, listener);
    }

    public void showMessage(String title, String message, String okButton, DialogInterface.OnClickListener listener) {
        showConfirmDialog(title, message, okButton, listener);
    }

    public void showMessageDialog(String title, String message, String okButton, DialogInterface.OnClickListener listener) {
        showConfirmDialog(title, message, okButton, listener);
    }

    public void showActionDialog(String title, String message, String okButton, DialogInterface.OnClickListener listener) {
        showConfirmDialog(title, message, okButton, listener);
    }

    public void showResultDialog(String title, String message, String okButton, DialogInterface.OnClickListener listener) {
        showConfirmDialog(title, message, okButton, listener);
    }

    public void showTextDialog(String title, String message, String okButton, DialogInterface.OnClickListener listener) {
        showConfirmDialog(title, message, okButton, listener);
    }

    /**
     * Despite the name, this overload only shows a confirm dialog and starts nothing; the
     * three-argument showDialogThenStart is the one that launches an Intent and finishes.
     */
    public void showDialogThenStart(String title, String message, String okButton, DialogInterface.OnClickListener listener) {
        showConfirmDialog(title, message, okButton, listener);
    }

    /**
     * Told apart from showDialog(title, message, okButton, listener) only by argument order: here
     * the second argument is a URL loaded into a WebView.
     */
    public void showDialog(String title, String url, DialogInterface.OnClickListener listener, String okButton) {
        showWebDialog(title, url, listener, okButton);
    }

    public void showActionDialog(String title, String url, DialogInterface.OnClickListener listener, String okButton) {
        showWebDialog(title, url, listener, okButton);
    }

    public void showDialog(String title, String message, boolean cancelable, String okButton, DialogInterface.OnClickListener listener) {
        showAlert(title, message, cancelable, okButton, listener);
    }

    public void showActionDialog(String title, String message, boolean cancelable, String okButton, DialogInterface.OnClickListener listener) {
        showAlert(title, message, cancelable, okButton, listener);
    }

    public void showMessageDialog(String title, String message, boolean cancelable, String okButton, DialogInterface.OnClickListener listener) {
        showAlert(title, message, cancelable, okButton, listener);
    }

    public void showResultDialog(String title, String message, boolean cancelable, String okButton, DialogInterface.OnClickListener listener) {
        showAlert(title, message, cancelable, okButton, listener);
    }

    public void showConfirmDialog(String title, String message, String okButton, String negativeButton, DialogInterface.OnClickListener listener) {
        showNegativeConfirmDialog(title, message, okButton, negativeButton, listener);
    }

    public void showConfirm(String title, String message, String okButton, String negativeButton, DialogInterface.OnClickListener listener) {
        showNegativeConfirmDialog(title, message, okButton, negativeButton, listener);
    }

    public void showConfirmDialog(String title, View view, DialogInterface.OnClickListener listener, String okButton, String cancelButton) {
        showViewDialog(title, view, listener, okButton, cancelButton);
    }

    /**
     * Maps positiveListener to showTwoButtonDialog's listener2 and negativeListener to its
     * listener, keeping each listener on the button it is named for.
     */
    public void showConfirmDialog(String title, String message, String positive, String negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showTwoButtonDialog(title, message, positive, negativeButton, positiveListener, negativeListener);
    }

    public void showConfirm(String title, String message, String positive, String negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showTwoButtonDialog(title, message, positive, negativeButton, positiveListener, negativeListener);
    }

    public void showChoiceDialog(String title, String message, String positive, String negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showTwoButtonDialog(title, message, positive, negativeButton, positiveListener, negativeListener);
    }

    public void showOptionDialog(String title, String message, String positive, String negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showTwoButtonDialog(title, message, positive, negativeButton, positiveListener, negativeListener);
    }

    /**
     * The neutral label is shown, but its button only closes the dialog, as in
     * showThreeButtonDialog.
     */
    public void showConfirmDialog(String title, String message, String positive, String neutral, String negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showThreeButtonDialog(title, message, positive, neutral, negativeButton, positiveListener, negativeListener);
    }

    /**
     * Forwards to showPinDialog, so negative, neutral and positive must be non-null, and an empty
     * label hides its button.
     */
    public void showConfirmDialog(int icon, String title, String content, String value, String negative, String neutral, String positive, View.OnClickListener negativeLis, View.OnClickListener neutralLis, View.OnClickListener positiveLis) {
        showPinDialog(icon, title, content, value, negative, neutral, positive, negativeLis, neutralLis, positiveLis);
    }

    public void showInfoDialog(String title, String text, Intent intent) {
        showDialogThenStart(title, text, intent);
    }

    public void showRedirect(String title, String text, Intent intent) {
        showDialogThenStart(title, text, intent);
    }

    public void showInput(String title, EditText input, DialogInterface.OnClickListener ok) {
        showInputDialog(title, input, ok);
    }

    /**
     * Uses the caller's pattern, while the one-argument showDatePicker always writes
     * day-month-year.
     */
    public void showDatePicker(EditText date, String pattern) {
        showDatePickerWithFormat(date, pattern);
    }

    /**
     * Forwards to showPinInputDialog, so the entry is read back through getPinField, not
     * getPinInput.
     */
    public void showPinDialog(String title, DialogInterface.OnClickListener ok) {
        showPinInputDialog(title, ok);
    }

    /** The input in a dialog with an OK and a cancel button of the given labels (no length limit). */
    public void showInputDialog(String title, EditText input, DialogInterface.OnClickListener ok, String okButton, String cancelButton) {
        // Unlike showInputDialog with three arguments, no filter is set here, and the null
        // negative listener simply closes the dialog.
        if( !((Activity) context).isFinishing())
        {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(input)
                    .setNegativeButton(cancelButton, null)
                    .setPositiveButton(okButton, ok).show();
        }
    }

    /** Doku activation needs an account of level 2 or more: the same offer as the other such screens. */
    public void showActivationRequired() {
        // Shows the same confirm-then-fetch flow as showUpgradeDialog, with no arguments of its
        // own.
        showUpgradeDialog();
    }
}
