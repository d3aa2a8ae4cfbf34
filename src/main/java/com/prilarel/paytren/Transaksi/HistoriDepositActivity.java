/*
 * Shows the deposit history for one date, fetched from the server through ApiClient and displayed
 * with DepositHistoryAdapter. onCreate fills the date field with today's date, checks a stored
 * session flag and, if the flag holds, loads deposits for that date. Tapping the date field opens
 * a calendar dialog whose positive button writes the chosen date back to the field and reloads the
 * list. Tapping a row opens a dialog whose text depends on the row's status and deposit type, and
 * confirming passes that text to AppUtils.copyText. depositItems is shared state: loadDeposits
 * refills it and the row click listener indexes into it by list position.
 */
package com.prilarel.paytren.Transaksi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.JsonKeys;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.XorStringCodec;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.adapter.DepositHistoryAdapter;
import com.prilarel.paytren.model.BankItem;
import com.prilarel.paytren.model.CodeAmountRecord;
import com.prilarel.paytren.model.DepositItem;
import com.prilarel.paytren.model.RuteModel;
import com.prilarel.paytren.model.TitledCodeRecord;
import com.prilarel.paytren.model.ActivityTags;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoriDepositActivity extends AppCompatActivity {
    Context context;
    DialogHelper dialogHelper;
    PrefsManager sessionHelper;
    ApiClient apiRequester;
    /**
     * Kept as a field so the confirm-button listener, created later, reads the message that was
     * built for the tapped row.
     */
    String selectedMessage;
    ListView listView;
    private EditText dateEditText;
    private SimpleDateFormat dateFormat;
    private CalendarView calendarView;
    /**
     * selectedDate and selectedMillis hold the calendar's current pick; they are set when the
     * dialog opens and on each day change, and the positive button reads selectedDate.
     */
    private Long selectedMillis;
    /**
     * Assigned inside createCalendarDialog, so that method must run before the click handler calls
     * setTitle on it.
     */
    private AlertDialog calendarDialog;
    private String selectedDate;
    /**
     * Backs the adapter, so a ListView position is also an index into this list.
     */
    ArrayList<DepositItem> depositItems = new ArrayList<DepositItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histori_deposit);
        context = this;
        dialogHelper = new DialogHelper(context);
        apiRequester = new ApiClient(context);
        sessionHelper = new PrefsManager(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.lv_riwayat_deposit);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to depositItems because setupAdapter builds the
                // adapter over this same list.
                DepositItem item = depositItems.get(position);
                // Rows whose status matches the decoded value get a transfer instruction; every
                // other row gets a detail summary.
                if (item.getStatus().equalsIgnoreCase(CodeAmountRecord.decode(""))) {
                    // The deposit type picks between two string resources, each formatted with the
                    // amount filling its placeholder.
                    if (item.getDepositType().equalsIgnoreCase(""))
                        selectedMessage = String.format(context.getString(R.string.harap_transfer_transaksi), item.getAmount());
                    else
                        selectedMessage = String.format(context.getString(R.string.harap_transfer_epin), item.getAmount());
                    // Confirming hands the exact text shown in the dialog to AppUtils.copyText.
                    dialogHelper.showConfirmDialog(BankItem.decode(""), selectedMessage, CodeAmountRecord.decode(""),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.copyText(HistoriDepositActivity.this.context, selectedMessage);

                                }
                            });
                } else {
                    // The type label is chosen the same way as the resource above: the empty-type
                    // check selects one decoded label, anything else the other.
                    String tipe = "";
                    if (item.getDepositType().equalsIgnoreCase(""))
                        tipe = BankItem.decode("");
                    else
                        tipe = CodeAmountRecord.decode("");
                    // insert(0, ...) on an empty builder acts as the first append; the summary
                    // joins date, type label, status and amount with decoded separators between
                    // them.
                    selectedMessage = new StringBuilder()
                            .insert(0, getString(R.string.tanggal))
                            .append(item.getDate())
                            .append(BankItem.decode(""))
                            .append(getString(R.string.jenis_deposit))
                            .append(tipe)
                            .append(CodeAmountRecord.decode(""))
                            .append(item.getStatus())
                            .append(BankItem.decode(""))
                            .append(item.getAmount()).toString();
                    dialogHelper.showConfirmDialog(CodeAmountRecord.decode(""), selectedMessage, BankItem.decode(""),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.copyText(HistoriDepositActivity.this.context, selectedMessage);

                                }
                            });
                }
            }
        });

        dateEditText = (EditText) findViewById(R.id.et_tanggal);
        // The date click handler parses with a SimpleDateFormat built from the same pattern
        // literal, so text written here can be parsed back.
        dateFormat = new SimpleDateFormat(""); // Format tanggal
        Calendar time = Calendar.getInstance();
        String strDate = dateFormat.format(time.getTime());
        dateEditText.setText(strDate);

        dateEditText.setOnClickListener(new View.OnClickListener() { // Kalendar
            public void onClick(View v) {
                // Showing the dialog first puts the inflated layout in place, so findViewById can
                // reach the calendar.
                AlertDialog dialog = createCalendarDialog();
                dialog.show();
                calendarView = (CalendarView) dialog.findViewById(R.id.calendarView);
                // An empty field starts the calendar from the current time; otherwise the field
                // text is parsed and the calendar moved to it.
                if (dateEditText.length() == 0) {
                    Calendar time = Calendar.getInstance();
                    String strDate = dateFormat.format(time.getTime());
                    calendarDialog.setTitle(strDate);
                    selectedDate = strDate;
                    selectedMillis = time.getTimeInMillis();
                } else if (dateEditText.length() > 0) {
                    String strDate = dateEditText.getText().toString();
                    DateFormat format = new SimpleDateFormat("");
                    try {
                        Long date = format.parse(strDate).getTime();
                        calendarView.setDate(date);
                        calendarDialog.setTitle(strDate);
                        selectedDate = strDate;
                        selectedMillis = date;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                    @Override
                    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                        // Formats calendarView.getDate() rather than the year, month and day
                        // arguments, so the title and selectedDate use the same millisecond value
                        // stored in selectedMillis.
                        String date = dateFormat.format(calendarView.getDate());
                        Log.d(ActivityTags.decode(""), new StringBuilder().insert(0, JsonKeys.decode("")).append(date).toString());
                        calendarDialog.setTitle(date);
                        selectedDate = date;
                        selectedMillis = calendarView.getDate();
                    }
                });
            }
        });

        // When the stored session flag is false, the session-expired handling runs and no deposits
        // are loaded.
        if (!sessionHelper.getBoolean2("")) { // Sesi
            dialogHelper.handleSessionExpired();
            return;
        }
        // The first load uses today's date text written into the field above, with an empty
        // keyword.
        loadDeposits(dateEditText.getText().toString(), "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, ends as a back press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private AlertDialog createCalendarDialog() {
        // Obtenir layout inflater
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Inflated with a null parent because the view is handed to the dialog builder rather than
        // attached here.
        View v = inflater.inflate(R.layout.calendar_view, null);

        calendarDialog =
                new AlertDialog.Builder(context).setTitle(LoginSnackbar.xorDecode(""))
                        .setView(v)
                        .setPositiveButton(TitledCodeRecord.decode(""), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GregorianCalendar calendar = new GregorianCalendar();
                                calendar.add(Calendar.DAY_OF_MONTH, -1);
                                Date dt = calendar.getTime();
                                long maxDate = dt.getTime();

                                // Writes the picked date into the field and reloads the list for
                                // it with an empty keyword.
                                dateEditText.setText(selectedDate);
                                loadDeposits(selectedDate, "");

                            }
                        })
                        .setNegativeButton(LoginSnackbar.xorDecode(""), new DialogInterface.OnClickListener() {
                            // The negative button only dismisses; the field and list stay
                            // unchanged.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).create();
        return calendarDialog;
    }

    public void setupAdapter() {
        // A new adapter is built on each load, over the shared depositItems list.
        DepositHistoryAdapter adapter = new DepositHistoryAdapter(context, depositItems);
        listView.setAdapter(adapter);
    }


    void loadDeposits(String date, String keyword) {
        // The callback runs when ApiClient delivers the response body as a string.
        apiRequester.fetchDepositHistory(date, keyword, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Clearing first makes each load replace the earlier rows instead of adding to
                    // them.
                    depositItems.clear();
                    JSONObject parent = new JSONObject(response);
                    // Records come from an array under a decoded key; each object supplies five
                    // string fields, passed to DepositItem in constructor order.
                    JSONArray array = parent.getJSONArray(RuteModel.decode(""));
                    for (int x = 0; x < array.length(); x++) {
                        JSONObject obj = array.getJSONObject(x);
                        DepositItem item = new DepositItem(
                                obj.getString(XorStringCodec.xorString("")),
                                obj.getString(RuteModel.decode("")),
                                obj.getString(XorStringCodec.xorString("")),
                                obj.getString(RuteModel.decode("")),
                                obj.getString(XorStringCodec.xorString("")));
                        depositItems.add(item);
                    }
                    setupAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
