/*
 * Fetches the signed-in user's ferry tickets from a server, shows them in a list, and opens a
 * detail screen for the row that is tapped. onCreate sets up the helpers and the row click
 * handler, then calls loadTickets. loadTickets builds a JSON request from values stored in
 * PrefsManager and posts it through ApiClient2. The wait dialog opens in the start callback and
 * closes in the finish callback. The success callback flattens the nested response into the shared
 * tickets list and binds it to a TicketAdapter, whose rows are handed on as serialized
 * JSONObjects.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.TicketAdapter;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.FragmentItem;
import com.prilarel.paytren.model.ItemRecord;
import com.prilarel.paytren.model.NamedCodeItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FerryEticketActivity extends AppCompatActivity {

    ListView ticketList;
    PrefsManager session;
    Context context;
    DialogHelper loader;
    /**
     * Holds the flattened ticket objects from the response; loadTickets only appends to it and
     * never clears it.
     */
    ArrayList<JSONObject> tickets = new ArrayList<>();

    /**
     * Builds the request from six values, five of them read from the session. If a put throws, the
     * exception is printed and the request is still sent with the keys added so far.
     */
    void loadTickets(){
        JSONObject jo = new JSONObject();
        try {
            jo.put(ItemRecord.decode(""), session.getString2("PREF_NAMA"));
            jo.put(BandaraJsonKeys.decodeKey(""), session.getString2("PREF_HP"));
            jo.put(ItemRecord.decode(""), session.getString2("PREF_EMAIL"));
            jo.put(BandaraJsonKeys.decodeKey(""), session.getString2("PREF_USERID"));
            jo.put(ItemRecord.decode(""), session.getString2("PREF_TOKEN"));
            jo.put(BandaraJsonKeys.decodeKey(""), ItemRecord.decode(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The call returns at once; the list is filled later in onSuccess, which uses the context,
        // loader and ticketList fields set in onCreate.
        ApiClient2.postEncrypted(context, "https://api.example/marlin/index.php", jo.toString(), new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                loader.showWaitDialog();
            }
        }, new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                JSONObject jo;
                try {
                    jo = new JSONObject(response);
                    // The list is filled only when the status field matches the expected value,
                    // ignoring case; any other status leaves the list empty and shows no message.
                    if(jo.getString(NamedCodeItem.decode("")).equalsIgnoreCase(AuthPayload.decodeString(""))){
                        // Tickets are grouped twice; each ticket is tagged with its outer group key
                        JSONObject bookList = jo.getJSONObject(NamedCodeItem.decode(""));
                        // Walks two levels of keyed objects down to arrays, e.g.
                        // {"A":{"x":[t1,t2]},"B":{"y":[t3]}} gives tickets t1, t2, t3 tagged A, A,
                        // B, in the order the JSONObject iterates its keys.
                        for(Iterator<String> b = bookList.keys(); b.hasNext();){
                            String bKey = b.next().toString();
                            JSONObject date = bookList.getJSONObject(bKey);
                            for(Iterator<String> d = date.keys(); d.hasNext();){
                                JSONArray ticket = date.getJSONArray(d.next().toString());
                                for(int x= 0;x<ticket.length();x++){
                                    JSONObject tiket = ticket.getJSONObject(x);
                                    // Tags each ticket in place with its outer key, so the key
                                    // still travels with the row once it is serialized on click.
                                    tiket.put(AuthPayload.decodeString(""), bKey);
                                    tickets.add(tiket);
                                }
                            }
                        }

                        // The adapter is attached only after all parsing succeeds; a JSONException
                        // part way through leaves the list without an adapter, although some
                        // tickets were already added.
                        TicketAdapter adapter = new TicketAdapter(context, tickets, R.layout.list_ferry_open_ticket);
                        ticketList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                loader.dismissProgress();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ferry_eticket);

        context = this;
        session = new PrefsManager(this);
        loader = new DialogHelper(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ticketList = (ListView) findViewById(R.id.lv_ticket);
        ticketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Casts the row item back to JSONObject and passes it as a string extra, so the
                // next screen receives its own parsed copy.
                JSONObject jo = (JSONObject) adapterView.getItemAtPosition(i);
                startActivity(
                        new Intent(context, FerryAmountTicketActivity.class)
                                .putExtra(FragmentItem.decode(""), jo.toString())
                );
            }
        });

        // Called last, because its callbacks depend on the fields and the listener set up above.
        loadTickets();



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen, which makes the up arrow enabled in onCreate act as
        // back.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
