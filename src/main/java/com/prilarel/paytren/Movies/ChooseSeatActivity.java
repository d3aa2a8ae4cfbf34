/*
 * Lets the user pick seats from a grid of labels and returns the picks to the calling screen.
 * onCreate fills seatLabels, binds them to the GridView, installs a tap handler that toggles
 * selection, then calls loadSeats. loadSeats posts booking fields from the launching intent to the
 * server and builds seat rows in the table from the reply. Selection state lives in three fields
 * that change together: seatSelection by grid position, selectedSeats by label, and selectedCount.
 * submit puts the count and label list in a result intent with code 1 and finishes.
 */
package com.prilarel.paytren.Movies;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.LoginSnackbar;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.IndexedLabel;
import com.prilarel.paytren.model.Label;
import com.prilarel.paytren.model.LicenseInfo;
import com.prilarel.paytren.model.ProductQuantity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseSeatActivity extends AppCompatActivity {

    Context context;
    /**
     * The empty override ignores the back key, so the screen is left through submit's finish()
     * rather than back navigation.
     */
    @Override
    public void onBackPressed() {
    }
    TextView countView;
    /**
     * One label per grid cell; an index here equals the grid position the tap handler receives,
     * which it uses to look up the seat name.
     */
    ArrayList<String> seatLabels = new ArrayList<String>();
    /**
     * Chosen labels in the order they were tapped, returned by submit. Deselecting removes by
     * value, so if two cells share a label the first matching entry goes.
     */
    ArrayList<String> selectedSeats = new ArrayList<String>();
    /**
     * Per-position state: null means never tapped, true means selected, false means deselected
     * after being selected. The tap handler treats null and false alike, as "select now".
     */
    SparseArray<Boolean> seatSelection = new SparseArray<Boolean>();
    /**
     * Kept equal to the number of true entries in seatSelection and to the size of selectedSeats;
     * shown in countView and returned by submit.
     */
    int selectedCount = 0;

    ToggleButton[][] toggleButtons = new ToggleButton[20][20];
    Button[][] buttons = new Button[20][10];
    TableLayout seatTable;
    GridView seatGrid;
    /**
     * Seat-map array from the server reply; only its first element is read, for the row count and
     * the seat list.
     */
    JSONArray seatsJson;

    /**
     * Builds a payload from the booking bundle in the launching intent and posts it with
     * ApiClient2.postEncrypted; the reply is handled later in onSuccess. It needs context and
     * seatTable set first, which onCreate does before calling it. If the intent has no such
     * bundle, booking is null and the first getString throws NullPointerException.
     */
    void loadSeats(){
        Intent intent = getIntent();
        Gson gson = new Gson();
        AuthPayload authPayload = new AuthPayload(this);

        Bundle booking = intent.getBundleExtra(IndexedLabel.decode(""));
        // The bundle holds a JSON string that Gson maps onto BookingInfo; its getValue() is added
        // to the payload further down.
        final BookingInfo bookingInfo = gson.fromJson(booking.getString(LoginSnackbar.xorDecode("")), BookingInfo.class);

        // Nine bundle strings are copied into the payload unchanged; Bundle.getString returns null
        // for an absent key, and that null is passed on as is.
        authPayload.putString(IndexedLabel.decode(""), booking.getString(LoginSnackbar.xorDecode("")));
        authPayload.putString(IndexedLabel.decode(""), booking.getString(LoginSnackbar.xorDecode("")));
        authPayload.putString(IndexedLabel.decode(""), booking.getString(LoginSnackbar.xorDecode("")));
        authPayload.putString(IndexedLabel.decode(""), booking.getString(LoginSnackbar.xorDecode("")));
        authPayload.putString(IndexedLabel.decode(""), booking.getString(LoginSnackbar.xorDecode("")));
        authPayload.putString(IndexedLabel.decode(""), booking.getString(LoginSnackbar.xorDecode("")));
        authPayload.putString(IndexedLabel.decode(""), booking.getString(LoginSnackbar.xorDecode("")));
        authPayload.putString(IndexedLabel.decode(""), booking.getString(LoginSnackbar.xorDecode("")));
        authPayload.putString(IndexedLabel.decode(""), booking.getString(LoginSnackbar.xorDecode("")));

        authPayload.putString(IndexedLabel.decode(""), bookingInfo.getValue());

        // Only when this bundle field equals the given value, ignoring case, is a second JSON
        // field parsed and its value added. Otherwise the payload goes without it. A null field
        // throws NullPointerException here.
        if(booking.getString(LoginSnackbar.xorDecode("")).equalsIgnoreCase(IndexedLabel.decode(""))){
            BookingInfo bi = gson.fromJson(booking.getString(LoginSnackbar.xorDecode("")), BookingInfo.class);
            authPayload.putString(IndexedLabel.decode(""), bi.getValue());
        }

        // The start and finish listeners do nothing; only the success callback acts on the reply.
        ApiClient2.postEncrypted(context, "", authPayload.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
               // Two checks must both match, the top-level status and a nested one, before any
               // seat data is read; otherwise the table stays empty. A missing key or wrong type
               // raises JSONException, which is printed, leaving any rows already added in place.
               try {
                   JSONObject jsonObject = new JSONObject(response);
                   if(jsonObject.getString(LicenseInfo.decode("")).equalsIgnoreCase(ProductQuantity.decode(""))){
                       if(jsonObject.getJSONObject(LicenseInfo.decode("")).getString(ProductQuantity.decode("")).equalsIgnoreCase(LicenseInfo.decode(""))){
                           JSONObject jData = jsonObject.getJSONObject(ProductQuantity.decode("")).getJSONObject(LicenseInfo.decode(""));
                           seatsJson = jData.getJSONObject(ProductQuantity.decode("")).getJSONArray(LicenseInfo.decode(""));
                           int rows = seatsJson.getJSONObject(0).getInt(ProductQuantity.decode(""));
                           int columns = seatsJson.getJSONObject(0).getInt(LicenseInfo.decode(""));

                           // One seat_row TableRow is inflated per row and appended. Child index i
                           // therefore holds row i+1 in the server's numbering. Rows are only ever
                           // added, never cleared.
                           for(int i = 0;i<rows;i++){

                               TableRow b = (TableRow) LayoutInflater.from(context).inflate(R.layout.seat_row, null);
                               seatTable.addView(b);

                           }

                           // Each seat entry is a pair [row, tag]. Row is 1-based, hence the -1
                           // when choosing the table child; tag names a view inside that row's
                           // layout, which is then made visible. Example: [3, tag] reveals the
                           // tagged view in child 2. A row past the inflated count or an unknown
                           // tag yields null and a NullPointerException that the JSONException
                           // catch does not handle.
                           JSONArray seats = seatsJson.getJSONObject(0).getJSONArray(ProductQuantity.decode(""));

                           for(int i=0;i<seats.length();i++){
                               JSONArray s = seats.getJSONArray(i);
                               // Logs the table's current row count for each seat entry.
                               Log.d(LicenseInfo.decode(""), "" + seatTable.getChildCount());
                               View t1 = seatTable.getChildAt(s.getInt(0)-1);
                               View r = t1.findViewWithTag(s.getString(1));
                               r.setVisibility(View.VISIBLE);
                           }


                       }//end if
                   }//end if
               }catch (JSONException ex){
                   ex.printStackTrace();
               }//end try catch
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
            }
        });

    }

    /**
     * The selected count and the label list go under two extra keys with result code 1. setResult
     * hands this intent to whichever activity started this one for a result, whatever component
     * the intent names. The View parameter lets a layout name this method in android:onClick.
     */
    public void submit(View view){
        Intent intent = new Intent(context, BuyTicketActivity.class)
                .putExtra(LoginSnackbar.xorDecode(""), selectedCount)
                .putExtra(IndexedLabel.decode(""), selectedSeats);

        setResult(1, intent);

        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_seat);
        // Adds the 56 grid labels in order; their order fixes which label each grid position maps
        // to in the tap handler.
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        seatLabels.add(LoginSnackbar.xorDecode(""));
        seatLabels.add(IndexedLabel.decode(""));
        // Must be set before loadSeats, which passes context to ApiClient2 and LayoutInflater.
        context = this;



        seatGrid = (GridView) findViewById(R.id.gv_seat);
        countView = (TextView) findViewById(R.id.tv_jumlah);
        seatTable = (TableLayout) findViewById(R.id.tl_seats);
        CheckBox cb  = new CheckBox(this);

        // simple_list_item_1 shows each label as a plain text cell.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,seatLabels);
        seatGrid.setAdapter(adapter);

        // toggles the selection state of a seat, kept by its position, not on the cell view that the grid reuses
        seatGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Three cases: a first tap selects, a tap on a selected seat deselects, and a tap
                // on a deselected seat selects again. Example: tapping position 4 three times
                // gives select, deselect, select, ending with the count at 1 and the label in
                // selectedSeats once.
                if(seatSelection.get(position) != null){
                    if(seatSelection.get(position).equals(true)) {
                        selectedCount--;
                        selectedSeats.remove(seatLabels.get(position));
                        seatSelection.put(position, false);
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                    }else{
                    selectedSeats.add(seatLabels.get(position));
                    selectedCount++;
                        seatSelection.put(position, true);
                    view.setBackgroundColor(Color.GREEN);
                    }
                }else {
                    selectedCount++;
                    selectedSeats.add(seatLabels.get(position));
                    seatSelection.put(position, true);
                    view.setBackgroundColor(Color.GREEN);
                }



                // The text from the decode call is prefixed to the running count after every tap.
                countView.setText(Label.decode("")+selectedCount);
            }
        });


// Called last, after the views and grid exist, because the reply writes rows into seatTable.
loadSeats();




    }

}
