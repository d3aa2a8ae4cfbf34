/*
 * Shows a checkout summary for a flight ticket order and pays for it after the user enters a PIN.
 * onCreate reads the buyer's details and one or two flight legs, given as JSON, from the launching
 * Intent. It works out per-passenger prices and subtotals, counts transits and fills the layout,
 * adding the return leg only when the departure leg carries a return date. It then asks the server
 * for the user's balance. The checkout button collects a PIN and sends the payment, and a
 * successful reply ends the activity with RESULT_OK. Back and Up both go through a confirmation
 * dialog unless canExitDirectly is set.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.prilarel.paytren.ExtraNames;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.UI.ViewFactory;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.Utility.RequestHelper;
import com.prilarel.paytren.XorStrings;
import com.prilarel.paytren.adapter.XorText;
import com.prilarel.paytren.model.BookingInfo;
import com.prilarel.paytren.model.FlightRouteItem;
import com.prilarel.paytren.model.FragmentItem;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in fields that onCreate fills; the listeners and callbacks it creates read them
 * later.
 */
public class OrderActivitys extends AppCompatActivity {

    /**
     * Set in onCreate with German number grouping, so 1700000 is shown as 1.700.000.
     */
    DecimalFormat priceFormat;
    RequestHelper paymentService;
    ApiClient apiClient;
    Context context;
    PrefsManager sessionManager;

    /**
     * Buyer fields come straight from Intent extras; orderDetails is built in onCreate and sent
     * unchanged with the payment request.
     */
    String orderNumber, firstName,lastName, phone, email, orderDetails;
    String accessToken;
    LinearLayout priceDiffLayout;

    DialogHelper dialogHelper;
    boolean isProcessing = false;
    TextView nameView,emailView,phoneView;
    /**
     * Balance returned by the balance request; it is only displayed here and is not checked
     * against the order total before paying.
     */
    int serverTotal;
    String orderType = "";
    boolean isReturnTrip = false;
    int retryCount = 0, pendingCount = 0, dialogCount = 0;
    /**
     * Read by onBackPressed and onOptionsItemSelected; it is never assigned in this class, so it
     * stays false and both exits show the confirmation dialog.
     */
    boolean canExitDirectly;
    View anchorView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orders);
        context = this;
        dialogHelper = new DialogHelper(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameView = (TextView) findViewById(R.id.tv_nama_pemesan);
        emailView= (TextView) findViewById(R.id.tv_email_pemesan);
        phoneView= (TextView) findViewById(R.id.tv_hp_pemesan);
        priceDiffLayout= (LinearLayout) findViewById(R.id.ll_bedaharga);
        sessionManager = new PrefsManager(this);
        Intent i = getIntent();

        // Each extra is looked up by a key decoded at runtime; a missing extra yields null, which
        // later shows up in the name text as "null".
        orderNumber = i.getStringExtra(FragmentItem.decode(""));
        firstName=i.getStringExtra(XorStrings.decodeXor(""));
        lastName=i.getStringExtra(FragmentItem.decode(""));
        phone = i.getStringExtra(XorStrings.decodeXor(""));
        email=i.getStringExtra(FragmentItem.decode(""));
        Intent intent=getIntent();
        Gson gson = new Gson();

        // Both legs are parsed up front; for a one-way order returnFlight is unused, so its extra
        // may be absent.
        FlightRouteItem flight = gson.fromJson(intent.getStringExtra(XorStrings.decodeXor("")),FlightRouteItem.class);
        FlightRouteItem returnFlight = gson.fromJson(intent.getStringExtra(FragmentItem.decode("")),FlightRouteItem.class);


        nameView.setText(new StringBuilder().append(firstName).append(XorStrings.decodeXor("")).append(lastName).toString());
        emailView.setText(email);
        phoneView.setText(phone);
        paymentService = new RequestHelper(OrderActivitys.this);
        apiClient = new ApiClient(OrderActivitys.this);

        priceFormat = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.GERMAN);
        Button checkoutButton;
        TextView departureAirline, departureFlightCode, departureDate, departureTime, returnTime;
        LinearLayout returnTrip;
        TextView returnAirline, returnFlightCode, returnDate, returnTimes, transitPulang, orderID,returnoTime;
        TextView totals, balance, priceAdult, priceChild, priceInfant, subTotal,transit;
        ImageView logo, returnLogo;

        orderID = (TextView) findViewById(R.id.tv_orderid);
        departureAirline = (TextView) findViewById(R.id.tv_nama_maskapai);
        departureFlightCode = (TextView) findViewById(R.id.tv_kodePenerbangan);
        departureDate = (TextView) findViewById(R.id.tv_tanggal);
        departureTime = (TextView) findViewById(R.id.tv_jam);
        returnTime=(TextView) findViewById(R.id.tv_jamtr);
        returnTrip = (LinearLayout) findViewById(R.id.ll_pulang);
        totals = (TextView) findViewById(R.id.tv_total);
        balance = (TextView) findViewById(R.id.tv_saldo);
        priceAdult = (TextView) findViewById(R.id.tv_harga_dewasa);
        priceChild = (TextView) findViewById(R.id.tv_harga_anak);
        priceInfant = (TextView) findViewById(R.id.tv_harga_bayi);
        subTotal = (TextView) findViewById(R.id.tv_subtotal);
        transit=(TextView) findViewById(R.id.tv_transit);
        logo = (ImageView) findViewById(R.id.iv_logo);
        checkoutButton = (Button) findViewById(R.id.btn_checkouts);

        LinearLayout price = (LinearLayout) findViewById(R.id.ll_harga);
        price.setVisibility(View.VISIBLE);
        departureAirline.setText(flight.getAirlineName());
        departureFlightCode.setText(flight.getFlightCode());

        int hryad, hryan, hryb;
        // Raw prices drop their last three characters before parsing; for example "850000.00"
        // becomes 850000. A raw string shorter than three characters makes substring throw, and
        // any non-digit left over makes parseInt throw.
        hryad = Integer.parseInt(flight.getAdultPriceRaw().substring(0, flight.getAdultPriceRaw().length()-3));
        hryan = Integer.parseInt(flight.getChildPriceRaw().substring(0, flight.getChildPriceRaw().length()-3));
        hryb = Integer.parseInt(flight.getInfantPriceRaw().substring(0, flight.getInfantPriceRaw().length()-3));
        // Passenger counts are turned into text and parsed, so each count must print as a plain
        // integer. For example, 850000 times 2 adults gives 1700000.
        int subTotal1 = hryad * Integer.parseInt(flight.getAdultCount().toString());
        int subTotal2 = hryan * Integer.parseInt(flight.getChildCount().toString());
        int subTotal3 = hryb * Integer.parseInt(flight.getInfantCount().toString());
        // Departure-leg total in whole currency units, held in an int; it feeds both the subtotal
        // line and the grand total.
        int totalS = subTotal3 + subTotal2 + subTotal1;
        departureDate.setText(flight.getDate());
        String x = flight.getFlightCode().toString();
        String cek = FragmentItem.decode("");
        // The flight code is split on a decoded separator, and the loop counts pieces starting
        // from -1. Three pieces therefore give transitCount 2, and a code with no separator gives
        // 0.
        String cekbro[] = x.split(cek);
        int transitCount = -1;

        // number of transits is the number of flight code parts minus one
        for(int idx=0;idx<cekbro.length;idx++)
        {
            System.out.println(cekbro[idx]);
            transitCount++;

        }

        // With at least one transit, a second time line is shown. Both times are cut from fixed
        // character ranges of the time string, so it must be at least 77 characters long here and
        // 40 otherwise.
        if(transitCount>=1)
        {
            returnTime.setVisibility(View.VISIBLE);
            String userDepart = flight.getTimeString().toString().substring(15, 40);
            System.out.println(userDepart);
            departureTime.setText(userDepart);
            String userReturn = flight.getTimeString().toString().substring(52, 77);
            System.out.println(userReturn);
            returnTime.setText(userReturn);
            transit.setText(new StringBuilder().append(transitCount).append(XorStrings.decodeXor("")).toString());

        }
        else
        {

            // Without a transit only the first time range is used; the second time view keeps its
            // layout visibility.
            String userDepart = flight.getTimeString().toString().substring(15, 40);
            System.out.println(userDepart);
            departureTime.setText(userDepart);
            transit.setText(FragmentItem.decode(""));

        }

        // Each price row is built as count, separator, unit price, separator, row subtotal, all
        // formatted with the German grouping.
        priceAdult.setText(new StringBuilder().append(flight.getAdultCount()).append(XorStrings.decodeXor("")).append(priceFormat.format(hryad)).append(FragmentItem.decode("")).append(priceFormat.format(subTotal1)).toString());
        priceChild.setText(new StringBuilder().append(flight.getChildCount()).append(XorStrings.decodeXor("")).append(priceFormat.format(hryan)).append(FragmentItem.decode("")).append(priceFormat.format(subTotal2)).toString());
        priceInfant.setText(new StringBuilder().append(flight.getInfantCount()).append(XorStrings.decodeXor("")).append(priceFormat.format(hryb)).append(FragmentItem.decode("")).append(priceFormat.format(subTotal3)).toString());
        subTotal.setText(new StringBuilder().append(XorStrings.decodeXor("")).append(priceFormat.format(totalS)).append(FragmentItem.decode("")).toString());
        // Infant and child rows are filled first and then hidden when their count is zero; the
        // adult row is always visible.
        if (Integer.parseInt(flight.getInfantCount().toString()) == 0) {
            priceInfant.setVisibility(View.GONE);
        } else {
            priceInfant.setVisibility(View.VISIBLE);
        }
        if (Integer.parseInt(flight.getChildCount().toString()) == 0) {
            priceChild.setVisibility(View.GONE);
        } else {
            priceChild.setVisibility(View.VISIBLE);
        }
        // The airline logo is cached in memory and on disk, so a repeat visit avoids another
        // download.
        ImageLoader.getInstance().displayImage(flight.getLogoUrl(), logo, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build());

        // An empty return date selects the one-way layout. A null return date would throw here, so
        // the model must supply an empty string for one-way trips.
        if (flight.getReturnDate().equalsIgnoreCase("")) {


            orderID.setText(intent.getStringExtra(XorStrings.decodeXor("")));
            returnTrip.setVisibility(View.GONE);
            totals.setText(new StringBuilder().append(FragmentItem.decode("")).append(priceFormat.format(totalS)).append(XorStrings.decodeXor("")).toString());
            // For one-way orders, the order details sent with the payment are taken from a single
            // Intent extra.
            orderDetails=intent.getStringExtra(FragmentItem.decode("")).toString();
        } else {
            returnTrip.setVisibility(View.VISIBLE);
            // For round trips, the order details join two extras with a separator. The order ID
            // view shows two IDs joined the same way.
            orderDetails = new StringBuilder().append(intent.getStringExtra(XorStrings.decodeXor("")).toString()).append((FragmentItem.decode(""))).append(intent.getStringExtra(XorStrings.decodeXor(""))).toString();
            orderID.setText(new StringBuilder().append(intent.getStringExtra(FragmentItem.decode(""))).append(XorStrings.decodeXor("")).append(intent.getStringExtra(FragmentItem.decode(""))).toString());
            returnAirline = (TextView) findViewById(R.id.tv_nama_maskapai_ret);
            returnFlightCode = (TextView) findViewById(R.id.tv_kodePenerbangan_ret);
            returnDate = (TextView) findViewById(R.id.tv_tanggal_ret);
            returnTimes = (TextView) findViewById(R.id.tv_jam_ret);
            returnoTime=(TextView) findViewById(R.id.tv_jam_rettr);
            transitPulang = (TextView) findViewById(R.id.tv_transit_ret);
            // The local price and subtotal variables are pointed at the return-leg views, so the
            // rows below fill the return section and leave the departure rows as they are.
            priceAdult = (TextView) findViewById(R.id.tv_harga_dewasa_ret);
            priceChild = (TextView) findViewById(R.id.tv_harga_anak_ret);
            priceInfant = (TextView) findViewById(R.id.tv_harga_bayi_ret);
            subTotal = (TextView) findViewById(R.id.tv_subtotal_ret);
            returnLogo = (ImageView) findViewById(R.id.iv_logo_ret);


            String depReturnTime;
            returnAirline.setText(returnFlight.getAirlineName());
            returnFlightCode.setText(returnFlight.getFlightCode());

            int hyd, hyn, hyb;
            // The return leg is priced by the same rule as departure: drop three characters,
            // parse, then multiply by the leg's own passenger counts.
            hyd = Integer.parseInt(returnFlight.getAdultPriceRaw().substring(0, returnFlight.getAdultPriceRaw().length()-3));
            hyn = Integer.parseInt(returnFlight.getChildPriceRaw().substring(0, returnFlight.getChildPriceRaw().length()-3));
            hyb = Integer.parseInt(returnFlight.getInfantPriceRaw().substring(0, returnFlight.getInfantPriceRaw().length()-3));

            int adult = hyd * Integer.parseInt(returnFlight.getAdultCount().toString());
            int child = hyn * Integer.parseInt(returnFlight.getChildCount().toString());
            int infant = hyb * Integer.parseInt(returnFlight.getInfantCount().toString());
            int total = adult + child + infant;
            returnDate.setText(returnFlight.getDate());
            String returnCode = returnFlight.getFlightCode().toString();
            // Transits on the return leg are counted the same way, starting at -1 and adding one
            // per code piece.
            String[] def = returnCode.split(XorStrings.decodeXor(""));
            int i3=-1;
            for(int j=0;j<def.length;j++)
            {

                i3=i3+1;

            }

            // The return leg hides or shows its second time view in both branches, unlike the
            // departure leg.
            if(i3>=1)
            {

                depReturnTime=returnFlight.getTimeString().toString().substring(15, 40);
                returnoTime.setVisibility(View.VISIBLE);
                returnTimes.setText(depReturnTime);
                String depReturnRouteTime=returnFlight.getTimeString().toString().substring(52, 77);
                returnoTime.setText(depReturnRouteTime);
                transitPulang.setText(new StringBuilder().append(i3).append(FragmentItem.decode("")).toString());
            }
            else
            {
                returnTimes.setText(returnFlight.getTimeString().toString().substring(15, 40));
                transitPulang.setText(XorStrings.decodeXor(""));
                returnoTime.setVisibility(View.GONE);

            }
            priceAdult.setText(new StringBuilder().append(returnFlight.getAdultCount()).append(FragmentItem.decode("")).append(priceFormat.format(hyd)).append(XorStrings.decodeXor("")).append(priceFormat.format(adult)).toString());
            subTotal.setText(new StringBuilder().append(FragmentItem.decode("")).append(priceFormat.format(total)).append(XorStrings.decodeXor("")).toString());
            // Return infant and child rows get their text only when the count is non-zero.
            // Otherwise they are hidden and keep their layout text.
            if (Integer.parseInt(returnFlight.getInfantCount().toString()) == 0) {
                priceInfant.setVisibility(View.GONE);
            } else {
                priceInfant.setText(new StringBuilder().append(flight.getInfantCount()).append(FragmentItem.decode("")).append(priceFormat.format(hyb)).append(XorStrings.decodeXor("")).append(priceFormat.format(infant)).toString());
                priceInfant.setVisibility(View.VISIBLE);
            }
            if (Integer.parseInt(returnFlight.getChildCount().toString()) == 0) {
                priceChild.setVisibility(View.GONE);
            } else {
                priceChild.setText(new StringBuilder().append(returnFlight.getChildCount()).append(FragmentItem.decode("")).append(priceFormat.format(hyn)).append(XorStrings.decodeXor("")).append(priceFormat.format(child)).toString());
                priceChild.setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage(returnFlight.getLogoUrl(), returnLogo, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build());
            // For a round trip, the grand total is the sum of both leg totals. For example,
            // 1700000 plus 1500000 is shown as 3.200.000.
            totals.setText(new StringBuilder().append(FragmentItem.decode("")).append(priceFormat.format(totalS + total)).append(XorStrings.decodeXor("")).toString());

        }

        // load the current balance of the user
        apiClient.checkBalance(sessionManager.getString(""), sessionManager.getString(""), new ApiClient.Callback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a JSONException is caught, so a reply without the expected integer
                    // field leaves the balance text unchanged and logs the stack trace.
                    serverTotal = Integer.parseInt(String.valueOf(object.getInt(XorText.decode(""))));
                    balance.setText(priceFormat.format(serverTotal));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        System.out.println(new StringBuilder().append(FragmentItem.decode("")).append(orderDetails).toString());

        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask for the PIN before paying
                final EditText pinInput = new EditText(context);
                // The PIN field takes digits only and masks them like a password.
                pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                dialogHelper.showInputDialog(PrefsManager.decode(""), pinInput, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The prefs manager is recreated with the application context before the
                        // access token is read, so the token is read fresh at payment time, not at
                        // screen creation.
                        sessionManager = new PrefsManager(getApplicationContext());
                        accessToken = sessionManager.getString("");
                        // Payment sends the token, the entered PIN, the departure leg's ticket
                        // code and orderDetails. For round trips, the return leg travels only
                        // inside orderDetails.
                        paymentService.payTicket(accessToken, pinInput.getText().toString(), flight.getTicketCode(),
                                orderDetails, new RequestHelper.Callback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // Success means one response field exactly equals an expected
                                    // value. Any other value shows the server's "info" text and
                                    // keeps the user on this screen so they can retry.
                                    if (object.getString(BookingInfo.decode("")).contentEquals(ExtraNames.decode(""))) {
                                        dialogHelper.showMessageDialog(BookingInfo.decode(""),
                                                object.getString(ExtraNames.decode("")),
                                                BookingInfo.decode(""), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface resultDialog, int button) {
                                                Intent result = new Intent();
                                                // The caller receives RESULT_OK with an extra set to
                                                // 0 before this activity finishes.
                                                result.putExtra(ViewFactory.decode(""), 0);
                                                setResult(RESULT_OK, result);
                                                finish();
                                            }
                                        });
                                    } else {
                                        dialogHelper.showTextDialog(getString(R.string.boking_tiket_pesawat), object.getString("info"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // An unparseable reply shows a generic try-later message; no
                                    // payment state is kept here, so the user can tap checkout
                                    // again.
                                    dialogHelper.showTextDialog(getString(R.string.terjadi_kesalahan), getString(R.string.coba_beberapa_saat_lagi));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Because canExitDirectly stays false, Back always routes to showExitConfirmation instead of
     * the default behaviour.
     */
    @Override
    public void onBackPressed() {
        // Check if we can exit directly
        if (canExitDirectly) {
            super.onBackPressed();
            return;
        }

        // Show exit confirmation dialog
        showExitConfirmation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow follows the same exit rule as Back.
        if (item.getItemId() == android.R.id.home) {
            // If we can exit directly, don't show confirmation
            if (canExitDirectly) {
                finish();
            } else {
                showExitConfirmation();
            }
        }
        // The superclass is called even after the home item is handled, so its result is what the
        // method returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses its own DialogHelper instance, separate from the field. Only the confirming button has
     * an action here.
     */
    void showExitConfirmation() {
        DialogHelper dialogHelper =new DialogHelper(OrderActivitys.this);
        dialogHelper.showNegativeConfirmDialog(FragmentItem.decode(""), XorStrings.decodeXor(""),FragmentItem.decode(""),  XorStrings.decodeXor(""), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirming the exit opens MainActivity and then finishes this activity, so Back
                // from the main screen does not return to this order.
                Intent main = new Intent(OrderActivitys.this, MainActivity.class);
                startActivity(main);
                finish();
            }
        });
    }

}
