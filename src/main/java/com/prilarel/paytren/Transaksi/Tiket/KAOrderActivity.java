/*
 * Loads one train ticket order by its token and shows it, then lets the user pay for it from the
 * wallet balance, put it off, or cancel it. onCreate reads the buyer and token from the intent and
 * sends two independent async requests, one for the wallet balance and one for the order. The
 * order callback builds the ticket view, wires every button, and stores or updates a local order
 * record in PrefsManager, matched by token. Paying runs as a chain: requestCheckout, then
 * submitBooking, then payOrder. Each step starts only after the previous response parses, so a
 * failure stops the chain with just a stack trace.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.Crypto;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.BandaraJsonKeys;
import com.prilarel.paytren.model.Flight;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one order's state in fields. The order callback fills them in, and the click handlers and
 * the checkout, payment and cancel chains read them later.
 */
public class KAOrderActivity extends android.support.v7.app.AppCompatActivity {

    TextView serviceChargeView, discountView, returnDiscountView;
    ApiClient2 api;
    LinearLayout orderContainer;
    Flight departureTrain;
    Flight returnTrain = null;
    boolean isProcessing = false;
    boolean isSubmitting = false;
    /**
     * Taken from the "checkout" key of the order response. requestCheckout posts to it, so
     * checkout works only after the order has loaded.
     */
    String checkoutUrl;
    ApiClient wallet;
    DecimalFormat priceFormat;
    PrefsManager storage;
    LinearLayout differentPriceLayout;
    TextView nameView, emailView, phoneView, orderIdView, operatorView, returnOperatorView, originView, destinationView, departureView, arrivalView,
                carriageView, seatView, returnOriginView, returnDestinationView, returnDepartureView, returnArrivalView, returnCarriageView, returnSeatView,
                subtotalView, returnSubtotalView, totalView;
    ImageView logoView, returnLogoView;
    Button seatButton, returnSeatButton;
    /**
     * Wallet "saldo" from getBalance. It holds 0 until that response has been parsed, and the
     * checkout button compares it with totalWithoutTax.
     */
    int balance;
    /**
     * token identifies the order in every API call and is the key for finding the local record in
     * storage. returnOrderDetailId is set only when the order has a second detail entry, and
     * cancelOrder checks it to decide whether a second cancel call is needed.
     */
    String title, firstName, lastName, email, phone, token, orderId, orderDetailId, returnOrderDetailId, departureDate, trainSubclass;
    int totalWithoutTax;
    /**
     * True when the screen was opened for an existing order. It stops a new local record being
     * stored, shows the cancel button, and makes back and home close the screen directly.
     */
    boolean history;
    int adultCount = 0;
    int childCount = 0;
    int infantCount = 0;
    /**
     * Reloaded from storage before every status change, edited in place, then saved back as a
     * whole list.
     */
    ArrayList<BandaraJsonKeys> orders = new ArrayList<>();
    String placeholder = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        orderContainer = findViewById(R.id.ll_order);

        nameView = findViewById(R.id.tv_nama_pemesan);
        emailView = findViewById(R.id.tv_email_pemesan);
        phoneView = findViewById(R.id.tv_hp_pemesan);

        differentPriceLayout = findViewById(R.id.ll_bedaharga);
        storage = new PrefsManager(this);

        Intent dataIntent = getIntent();

        // Both legs arrive as Parcelable extras. returnTrain is null when the intent carries no
        // "pulang" extra.
        departureTrain = dataIntent.getParcelableExtra("berangkat");
        returnTrain = dataIntent.getParcelableExtra("pulang");
        history = dataIntent.getBooleanExtra("history", false);

        title = dataIntent.getStringExtra("title");
        firstName = dataIntent.getStringExtra("first_name");
        lastName = dataIntent.getStringExtra("last_name");
        phone = dataIntent.getStringExtra("phone");
        email = dataIntent.getStringExtra("email");
        token = dataIntent.getStringExtra("token");

        nameView.setText(firstName + " " + lastName);
        emailView.setText(email);
        phoneView.setText(phone);

        api = new ApiClient2(this);
        wallet = new ApiClient(this);

        // A German-locale number format groups thousands with dots, so 150000 is shown as
        // "150.000" in every "IDR" label below.
        priceFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);

        // Runs at the same time as getOrder below, with no set order between them. The balance
        // shown in the order view is whatever has arrived by the time the order response is
        // handled.
        wallet.getBalance(storage.getString("PREF_USERID"), storage.getString("PREF_TOKEN"), new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject profileJSON = new JSONObject(response);
                    balance = profileJSON.getInt("saldo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        api.getOrder(token, new ApiClient2.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject orderResult = new JSONObject(response);
                    // Only the first detail entry's "expire" is checked. When it equals "0", the
                    // order counts as expired: a redirect dialog is shown, the local record gets
                    // status "2", and no ticket view is built.
                    if (orderResult.getJSONObject("myorder").getJSONArray("data").getJSONObject(0).getString("expire").equalsIgnoreCase("0")) {

                        Intent resetIntent = new Intent(KAOrderActivity.this, MainActivity.class);
                        DialogHelper dialogHelper = new DialogHelper(KAOrderActivity.this);
                        dialogHelper.showRedirect(getString(R.string.pemesanan_tiket), getString(R.string.pemesanan_anda_telah_kadaluarsa_silahkan_lakukan_pemesanan_ulang), resetIntent);

                        orders = storage.getOrders();
                        // Stops at the first record whose token matches and saves the whole list
                        // once. If no record matches, nothing is written.
                        for (int i = 0; i < orders.size(); i++) {
                            if (orders.get(i).getToken().contentEquals(token)) {
                                orders.get(i).setStatus("2");
                                storage.saveOrders(orders);
                                break;
                            }
                        }
                    } else {
                        JSONObject order = orderResult.getJSONObject("myorder");
                        orderId = order.getString("order_id");

                        JSONArray orderDetail = order.getJSONArray("data");
                        // Entry 0 is always read as the departure leg. An empty "data" array
                        // throws a JSONException, which is caught at the bottom.
                        JSONObject departureItem = orderDetail.getJSONObject(0);
                        orderDetailId = departureItem.getString("order_detail_id");
                        String expireDate = departureItem.getString("expire");
                        String orderTypeId = departureItem.getString("order_type");
                        String orderName = departureItem.getJSONObject("detail").getString("train_name") + " " + departureItem.getJSONObject("detail").getString("train_no");
                        String deaparatureStation = departureItem.getJSONObject("detail").getString("train_from_station") + "-" + departureItem.getJSONObject("detail").getString("train_to_station");

                        // Summary line for the local record. A return leg later appends its
                        // arrival time, giving "<departure>(Dep)- <arrival>(Ret)".
                        String dateText = departureItem.getJSONObject("detail").getString("departure_datetime") + "(Dep)";

                        // Keeps the first ten characters of departure_datetime. Along with the
                        // detail id, subclass and token, it is sent in the seat request.
                        departureDate = departureItem.getJSONObject("detail").getString("departure_datetime").substring(0, 10);
                        trainSubclass = departureItem.getJSONObject("detail").getString("train_subclass");

                        String logoUrl = departureItem.getString("order_photo");

                        // Only a fresh booking (not opened from history) stores a local
                        // BandaraJsonKeys. Reopening from history therefore does not add a second
                        // entry for the same token.
                        if (!history) {
                            // With a second detail entry, the stored name, route and date strings
                            // are extended to cover both legs.
                            if (orderDetail.length() > 1) {
                                JSONObject returnItem = orderDetail.getJSONObject(1);

                                orderName += " ";
                                deaparatureStation += "(PP)";
                                dateText += "- " + returnItem.getJSONObject("detail").getString("arrival_datetime") + "(Ret)";
                            }

                            SimpleDateFormat dFormat = new SimpleDateFormat("dd MMM yy\nhh:mm");
                            // The record stores the current time in milliseconds, as a string.
                            Calendar cal = Calendar.getInstance();

                            // A new record starts with status "0". Later code moves it to "1"
                            // after payment, "2" when expired and "3" when cancelled.
                            BandaraJsonKeys myticket = new BandaraJsonKeys(storage.getString("id"), orderId, orderName, deaparatureStation, dateText,
                                    orderTypeId, "0", token, logoUrl, title, firstName, lastName, email, phone, Long.toString(cal.getTimeInMillis()),
                                    Integer.parseInt(expireDate));
                            storage.addOrder(myticket);

                            System.out.println("Tangguhkan :" + cal.getTimeInMillis());
                        }
                        // Inflated without being attached (false), so every view is looked up and
                        // wired before addView adds the finished layout at the end.
                        LayoutInflater inflater = getLayoutInflater();
                        View trainLayout = inflater.inflate(R.layout.activity_kaorder, orderContainer, false);
                        orderIdView = trainLayout.findViewById(R.id.tv_orderid);
                        originView = trainLayout.findViewById(R.id.tv_asal);
                        destinationView = trainLayout.findViewById(R.id.tv_tujuan);
                        departureView = trainLayout.findViewById(R.id.tv_berangkat);
                        arrivalView = trainLayout.findViewById(R.id.tv_tiba);
                        carriageView = trainLayout.findViewById(R.id.tv_gerbong);
                        seatView = trainLayout.findViewById(R.id.tv_kursi);
                        operatorView = trainLayout.findViewById(R.id.tv_nama_maskapai);
                        subtotalView = trainLayout.findViewById(R.id.tv_subtotal);
                        logoView = trainLayout.findViewById(R.id.iv_logo);

                        seatButton = trainLayout.findViewById(R.id.btn_pilihkursi);
                        discountView = trainLayout.findViewById(R.id.tv_discount_chanel);
                        serviceChargeView = trainLayout.findViewById(R.id.tv_kai_service_charge);

                        returnOriginView = trainLayout.findViewById(R.id.tv_asal_ret);
                        returnDestinationView = trainLayout.findViewById(R.id.tv_tujuan_ret);
                        returnDepartureView = trainLayout.findViewById(R.id.tv_berangkat_ret);
                        returnArrivalView = trainLayout.findViewById(R.id.tv_tiba_ret);
                        returnCarriageView = trainLayout.findViewById(R.id.tv_gerbong_ret);
                        returnSeatView = trainLayout.findViewById(R.id.tv_kursi_ret);
                        returnOperatorView = trainLayout.findViewById(R.id.tv_nama_maskapai_ret);
                        returnSubtotalView = trainLayout.findViewById(R.id.tv_subtotal_ret);
                        returnLogoView = trainLayout.findViewById(R.id.iv_logo_ret);
                        returnDiscountView = trainLayout.findViewById(R.id.tv_discount_channel_ret);

                        totalView = trainLayout.findViewById(R.id.tv_total);
                        returnSeatButton = trainLayout.findViewById(R.id.btn_pilihkursi_ret);

                        // Asks the server for seats on the departure leg, using the date, detail
                        // id and subclass saved above. The response is not read.
                        seatButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                api.getSeats(departureDate, orderDetailId, trainSubclass, token, new ApiClient2.ApiCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                    }
                                });
                            }
                        });

                        orderIdView.setText(orderId);
                        // Passenger counts per type for the departure leg.
                        adultCount = departureItem.getJSONObject("detail").getInt("count_adult");
                        childCount = departureItem.getJSONObject("detail").getInt("count_child");
                        infantCount = departureItem.getJSONObject("detail").getInt("count_infant");
                        operatorView.setText(orderName);
                        originView.setText(": " + departureItem.getJSONObject("detail").getString("train_from_station").toUpperCase() + " (" + departureItem.getJSONObject("detail").getString("train_from").toUpperCase() + ")");
                        destinationView.setText(": " + departureItem.getJSONObject("detail").getString("train_to_station").toUpperCase() + " (" + departureItem.getJSONObject("detail").getString("train_to").toUpperCase() + ")");
                        departureView.setText(": " + departureItem.getJSONObject("detail").getString("departure_datetime"));
                        arrivalView.setText(": " + departureItem.getJSONObject("detail").getString("arrival_datetime"));
                        // The carriage row is hidden on both legs, and the seat text comes from
                        // "tiket_seating".
                        carriageView.setVisibility(View.GONE);
                        seatView.setText(": " + departureItem.getJSONObject("detail").getString("tiket_seating"));
                        // The price string loses its last three characters before parsing. For
                        // example, "150000.00" becomes "150000", shown as "IDR 150.000". A string
                        // shorter than three characters would throw.
                        subtotalView.setText("IDR " + priceFormat.format(Integer.parseInt(departureItem.getJSONObject("detail").getString("price").substring(0, departureItem.getJSONObject("detail").getString("price").length() - 3))));
                        // The discount is trimmed the same way and shown with a leading minus.
                        discountView.setText("IDR -" + priceFormat.format(Integer.parseInt(departureItem.getJSONObject("detail").getString("discount_price").substring(0, departureItem.getJSONObject("detail").getString("discount_price").length() - 3))));
                        // The singleton loader is given a default configuration before the first
                        // displayImage call. Images are cached in memory and on disk.
                        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
                        ImageLoader.getInstance().displayImage(logoUrl, logoView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build());

                        // The return section stays visible only when a second detail entry exists.
                        // Otherwise it is hidden.
                        LinearLayout pulangLayout = (LinearLayout) trainLayout.findViewById(R.id.ll_pulang);
                        //Set Return Train List
                        if (orderDetail.length() > 1) {
                            // Entry 1 is the return leg. Its views show station names without
                            // codes and without the ": " prefix that the departure views use.
                            JSONObject returnItem = orderDetail.getJSONObject(1);
                            System.out.println("PULANG" + returnItem.toString());

                            String homeTrainName = returnItem.getJSONObject("detail").getString("train_name") + " " + returnItem.getJSONObject("detail").getString("train_no");

                            // Setting this field is what later makes cancelOrder send a second
                            // cancel call for the return leg.
                            returnOrderDetailId = returnItem.getString("order_detail_id");

                            returnOperatorView.setText(homeTrainName);
                            returnOriginView.setText(returnItem.getJSONObject("detail").getString("train_from_station").toUpperCase());
                            returnDestinationView.setText(returnItem.getJSONObject("detail").getString("train_to_station").toUpperCase());
                            returnDepartureView.setText(returnItem.getJSONObject("detail").getString("departure_datetime"));
                            returnArrivalView.setText(returnItem.getJSONObject("detail").getString("arrival_datetime"));
                            returnCarriageView.setVisibility(View.GONE);
                            returnSeatView.setText(": " + returnItem.getJSONObject("detail").getString("tiket_seating"));

                            String homeLogoUrl = returnItem.getString("order_photo");
                            // The return discount and price are trimmed of their last three
                            // characters, the same way as the departure leg.
                            returnDiscountView.setText("IDR -" + priceFormat.format(Integer.parseInt(returnItem.getJSONObject("detail").getString("discount_price").substring(0, returnItem.getJSONObject("detail").getString("discount_price").length() - 3))));
                            returnSubtotalView.setText("IDR " + priceFormat.format(Integer.parseInt(returnItem.getJSONObject("detail").getString("price").substring(0, returnItem.getJSONObject("detail").getString("price").length() - 3))));
                            ImageLoader.getInstance().displayImage(homeLogoUrl, returnLogoView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build());
                        } else {
                            pulangLayout.setVisibility(View.GONE);
                        }

                        // The service charge is total_tax minus the trimmed discount_amount. For
                        // example, total_tax "7500" and discount_amount "2500.00" give 7500 - 2500
                        // = 5000.
                        int totalTax = Integer.parseInt(order.getString("total_tax"));
                        int discapunt = Integer.parseInt(order.getString("discount_amount").substring(0, order.getString("discount_amount").length() - 3));
                        int serviceCharge = totalTax - discapunt;

                        System.out.println(totalTax + " - " + discapunt);

                        serviceChargeView.setText("IDR " + priceFormat.format(serviceCharge));

                        // Kept in a field because the checkout click compares it with balance. The
                        // displayed total adds the service charge, e.g. 5000 + 300000 shows "IDR
                        // 305.000".
                        totalWithoutTax = Integer.parseInt(order.getString("total_without_tax"));
                        totalView.setText("IDR " + priceFormat.format(serviceCharge + totalWithoutTax));
                        ((TextView) trainLayout.findViewById(R.id.tv_saldo)).setText("IDR " + priceFormat.format(balance));

                        // Saved for requestCheckout, which sends its request to this address.
                        checkoutUrl = orderResult.getString("checkout");

                        Button batalButton = (Button) trainLayout.findViewById(R.id.btn_batal);

                        // The cancel button is made visible here only for an order opened with
                        // history. Its listener is attached in both cases.
                        if (history) {
                            batalButton.setVisibility(View.VISIBLE);
                        }
                        batalButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelOrder();
                            }
                        });

                        trainLayout.findViewById(R.id.btn_checkout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The check is strictly less than and uses the total without tax.
                                // A balance of 300000 against a total of 300000 therefore shows
                                // the insufficient-balance alert instead of the PIN dialog.
                                if (totalWithoutTax < balance) {
                                    // Numeric input, masked like a password.
                                    final EditText pinInput = new EditText(KAOrderActivity.this);
                                    pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

                                    DialogHelper dialogHelper = new DialogHelper(KAOrderActivity.this);
                                    dialogHelper.showInput(getResources().getString(R.string.dialog_input_pin), pinInput, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Crypto crypto = new Crypto();
                                            // An empty PIN only marks the field with an error and
                                            // starts no request.
                                            if (TextUtils.isEmpty(pinInput.getText().toString())) {
                                                pinInput.setError(getResources().getString(R.string.dialog_input_pin));
                                                pinInput.requestFocus();
                                            } else {
                                                // The PIN is encoded by Crypto before it leaves this
                                                // dialog. The encoded value is passed unchanged
                                                // through submitBooking to payOrder.
                                                requestCheckout(crypto.encode(pinInput.getText().toString()));
                                            }
                                        }
                                    });
                                } else {
                                    DialogHelper dialogHelper = new DialogHelper(KAOrderActivity.this);
                                    dialogHelper.showAlert(getString(R.string.saldo_tidak_cukup), getString(R.string.maaf_saldo_anda_tidak_cukup_untuk_melakukan_transaksi));
                                }

                            }
                        });
                        orderContainer.addView(trainLayout);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First step of payment. It posts to checkoutUrl with the token and reads "next_checkout_uri"
     * from the reply, which submitBooking then uses. A reply without that key stops the chain
     * silently.
     */
    void requestCheckout(final String pin) {
        api.checkout(checkoutUrl, token, new ApiClient2.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject checkoutResponse = new JSONObject(response);
                    String checkoutUri = checkoutResponse.getString("next_checkout_uri");
                    submitBooking(checkoutUri, token, pin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the buyer's title, names, email and phone, read from the intent, to the address
     * returned by checkout. The token parameter hides the field of the same name. Payment starts
     * only when diagnostic.status is "200", and it uses the token from this reply rather than the
     * one from the intent.
     */
    void submitBooking(String nextUri, final String token, final String pin) {
        api.submitCustomer(nextUri, token, title, firstName, lastName, email, phone, new ApiClient2.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject submitResponse = new JSONObject(response);
                    if (submitResponse.getJSONObject("diagnostic").getString("status").equalsIgnoreCase("200")) {
                        payOrder(submitResponse.getString("token"), pin);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pays from the wallet, using the stored user id and session token together with the order
     * token and the encoded PIN. A reply that cannot be parsed also returns early, so no status
     * change happens.
     */
    void payOrder(final String orderToken, String pin) {
        wallet.payTicket(storage.getString("PREF_USERID"), storage.getString("PREF_TOKEN"), orderToken, email, pin, new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String response) {
                // A refused payment (rescode other than 0) shows the wallet's info and leaves the
                // local order as it is. Otherwise the local order matching orderToken is set to "1".
                try {
                    JSONObject payResponse = new JSONObject(response);
                    if (payResponse.getInt("rescode") != 0) {
                        new DialogHelper(KAOrderActivity.this).showAlert(getString(R.string.pesanan_tiket_kereta), payResponse.getString("info"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // The match is on orderToken from the submit reply. A local record is changed only
                // if its stored token equals that value.
                orders = storage.getOrders();
                for (int i = 0; i < orders.size(); i++) {
                    if (orders.get(i).getToken().contentEquals(orderToken)) {
                        orders.get(i).setStatus("1");
                        storage.saveOrders(orders);
                        break;
                    }
                }

                // The success redirect is shown even when no local record matched.
                Intent resetIntent = new Intent(KAOrderActivity.this, MainActivity.class);
                DialogHelper dialogHelper = new DialogHelper(KAOrderActivity.this);
                dialogHelper.showRedirect(getString(R.string.pesanan_tiket_kereta), getString(R.string.pesanan_tiket_berhasil_silahkan_cek_email_untuk_detail_tiket), resetIntent);
            }
        });
    }

    /**
     * Home closes an order opened from history straight away. A fresh order goes through the
     * suspend confirmation instead. The superclass result is returned either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (history) {
                    finish();
                } else {
                    suspendOrder();
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back behaves the same as home: a fresh order must be confirmed before the screen can close.
     */
    @Override
    public void onBackPressed() {
        if (history) {
            super.onBackPressed();
        } else {
            suspendOrder();
        }
    }

    /**
     * When confirmed, opens MainActivity and finishes this screen. Nothing is sent to the server
     * and the local record keeps its current status.
     */
    void suspendOrder() {
        final DialogHelper dialogHelper = new DialogHelper(KAOrderActivity.this);
        dialogHelper.showConfirm(getString(R.string.tangguhkan), getString(R.string.tangguhkan_pembayaran_konfirmasi_info),
                getString(R.string.tangguhkan), getString(R.string.tidak), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent menuIntent = new Intent(KAOrderActivity.this, MainActivity.class);
                        startActivity(menuIntent);
                        KAOrderActivity.this.finish();
                    }
                });
    }

    /**
     * After confirmation, cancels the departure detail first. Only once that reply arrives does it
     * either finish (one leg) or cancel the return detail and then finish. The reply bodies are
     * not read, so the redirect and status "3" follow any response that reaches the callback.
     */
    void cancelOrder() {
        DialogHelper dialogHelper = new DialogHelper(KAOrderActivity.this);
        dialogHelper.showConfirm(getString(R.string.batalkan_pesanan), getString(R.string.apakah_anda_ingin_membatalkan_pesanan),
                getString(R.string.ya), getString(R.string.tidak), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        api.cancelOrderDetail(orderDetailId, token, new ApiClient2.ApiCallback() {
                            @Override
                            public void onResponse(String response) {
                                // TextUtils.isEmpty is true for null as well as "", so a one-way
                                // order, where returnOrderDetailId was never set, takes this
                                // branch.
                                if (TextUtils.isEmpty(returnOrderDetailId)) {

                                    Intent intent = new Intent(KAOrderActivity.this, MainActivity.class);
                                    // CLEAR_TOP closes any activities above an existing
                                    // MainActivity instead of stacking a new one on top of them.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    DialogHelper dialogHelper = new DialogHelper(KAOrderActivity.this);
                                    dialogHelper.showRedirect(getString(R.string.pesanan_dibatalkan), String.format(getString(R.string.pemesanan_dengan_orederid_telah_dibatalkan), orderId), intent);

                                    orders = storage.getOrders();
                                    for (int i = 0; i < orders.size(); i++) {
                                        if (orders.get(i).getToken().contentEquals(token)) {
                                            orders.get(i).setStatus("3");
                                            storage.saveOrders(orders);
                                            break;
                                        }
                                    }

                                } else {
                                    // The second cancel reuses the same order token, but with the
                                    // return leg's detail id.
                                    api.cancelOrderDetail(returnOrderDetailId, token, new ApiClient2.ApiCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                            Intent intent = new Intent(KAOrderActivity.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            DialogHelper dialogHelper = new DialogHelper(KAOrderActivity.this);
                                            dialogHelper.showRedirect(getString(R.string.pesanan_dibatalkan), String.format(getString(R.string.pemesanan_dengan_orederid_telah_dibatalkan), orderId), intent);

                                            // Marks the local record with status "3" in the same
                                            // way as the one-leg branch, but only after both
                                            // cancel replies have arrived.
                                            orders = storage.getOrders();
                                            for (int i = 0; i < orders.size(); i++) {
                                                if (orders.get(i).getToken().contentEquals(token)) {
                                                    orders.get(i).setStatus("3");
                                                    storage.saveOrders(orders);
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
    }
}
