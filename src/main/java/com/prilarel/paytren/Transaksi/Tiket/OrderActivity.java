/*
 * Shows a pending flight-ticket order loaded from the order service, flags fares that differ from
 * the search results, and lets the user pay from their balance or cancel. onCreate starts two
 * requests: a balance lookup that fills saldo, and getOrder. The getOrder callback inflates the
 * order card, saves the ticket locally and sets token, checkoutUrl, orderDetailId and
 * returnOrderDetailId. Payment is a chain of callbacks (payCheckout, then createOrder, then
 * confirmBooking), each step starting the next from the previous response. cancelOrder cancels the
 * departure detail, then the return detail when one exists, and marks the stored ticket's status
 * through PrefsManager.
 */
package com.prilarel.paytren.Transaksi.Tiket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilarel.paytren.MainActivity;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.Crypto;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.Flight;
import com.prilarel.paytren.model.BandaraJsonKeys;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends AppCompatActivity {
    /**
     * orderContainer receives the inflated order card once getOrder succeeds; priceDiffLayout is
     * the in-page banner that lists fare changes and offers continue or cancel.
     */
    LinearLayout orderContainer,priceDiffLayout;
    Flight departFlight,returnFlight;
    Context context;
    /**
     * Working copy of the stored ticket list. It is reloaded from ticketStore right before each
     * status change, so edits never start from a stale list.
     */
    ArrayList<BandaraJsonKeys> tickets = new ArrayList<BandaraJsonKeys>();
    /**
     * token starts as the intent extra and is replaced by the token in the getOrder response;
     * checkout, cancellation and ticket matching all use the replaced value. checkoutUrl is taken
     * from the same response and is null until it arrives.
     */
    String token,checkoutUrl,
            orderId;
    /**
     * Comes from total_without_tax and is compared against saldo when the checkout button is
     * pressed.
     */
    int totalPrice;
    /**
     * With the German locale, digits are grouped with dots, so 1500000 is shown as "1.500.000"
     * after the "IDR " prefix.
     */
    DecimalFormat currencyFormat;
    /**
     * Set when the screen is opened for an existing order. In that mode, search-price parsing,
     * local ticket saving and the fare-change notice are skipped, and back simply finishes.
     */
    boolean isHistory;
    boolean baggageChosenDepart, baggageChosenReturn;
    /**
     * Holds the user id and session token values as well as the locally stored ticket list whose
     * status codes this screen updates.
     */
    PrefsManager ticketStore;
    ApiClient2 orderApi;
    String defaultText = "";

    /**
     * Needed by cancelOrder. returnOrderDetailId stays null for a one-way order, which is how
     * cancelOrder decides whether a second cancel call is needed.
     */
    String orderDetailId;
    String returnOrderDetailId;
    DialogHelper dialogHelper;
    TextView saldoText,nameText,emailText,phoneText;
    // harga dari hasil pencarian (intent)
    int  priceAdultDepart,priceChildDepart, priceInfantDepart;
    int  priceAdultReturn, priceChildReturn, priceInfantReturn;
    // harga terbaru dari data pesanan
    int newPriceAdultReturn,newPriceChildReturn,newPriceInfantReturn;
    int newPriceAdultDepart,newPriceChildDepart,newPriceInfantDepart;
    /**
     * Set by the getOrder callback when any fare a passenger actually pays differs between the
     * search result and the order; they decide whether the fare-change notice appears.
     */
    boolean priceChangedReturnFlag = false;
    boolean priceChangedDepartFlag = false;
    /**
     * Counted from the departure leg's passenger arrays and reused for the return leg, since both
     * legs carry the same passengers.
     */
    int adultCount = 0;
    int childCount = 0;
    int infantCount = 0;
    int baggageDepartAdult;
    int baggageDepart;
    int baggageReturnAdult;
    int baggageReturn;
    /**
     * Balance from getBalance. It is 0 until that response arrives, so a checkout pressed earlier
     * is treated as insufficient balance.
     */
    int saldo;
    String title;
    /**
     * Customer details from the intent. They fill the header views and are sent again by
     * createOrder when submitting the customer.
     */
    String firstName;
    String lastName;
    String phone;
    String email;
    /**
     * bookingApi handles the balance lookup and the final payment; orderApi (ApiClient2) handles
     * loading, checkout, customer submission and cancellation.
     */
    ApiClient bookingApi;
    /**
     * Binds the views, reads the order and passenger data from the intent and parses the
     * search-result fares. It then fires the balance and order requests; almost all UI building
     * happens inside the getOrder callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        context = this;
        dialogHelper = new DialogHelper(context);

        // Shows the up arrow; its press arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        orderContainer = (LinearLayout) findViewById(R.id.ll_order);
        nameText = (TextView) findViewById(R.id.tv_nama_pemesan);
        emailText = (TextView) findViewById(R.id.tv_email_pemesan);
        phoneText = (TextView) findViewById(R.id.tv_hp_pemesan);
        priceDiffLayout = (LinearLayout)findViewById(R.id.ll_bedaharga);
        ticketStore = new PrefsManager(this);

        Intent intent = getIntent();
        departFlight = intent.getParcelableExtra("berangkat");
        returnFlight = intent.getParcelableExtra("pulang");
        // The history flag picks between the two modes described on isHistory; it defaults to
        // false when the extra is absent.
        isHistory = intent.getBooleanExtra("history", false);
        title = intent.getStringExtra("title");
        firstName = intent.getStringExtra("first_name");
        lastName = intent.getStringExtra("last_name");
        phone = intent.getStringExtra("phone");
        email = intent.getStringExtra("email");
        token = intent.getStringExtra("token");
        baggageDepartAdult = intent.getIntExtra("totbagdew",0);
        baggageDepart = intent.getIntExtra("totbagan",0);
        baggageReturnAdult = intent.getIntExtra("totbagdewret",0);
        baggageReturn = intent.getIntExtra("totbaganret",0);

        baggageChosenDepart = intent.getBooleanExtra("pilihbagasi", false);
        baggageChosenReturn = intent.getBooleanExtra("pilihbagasiret",false);
        // History orders have no search result to compare against, so the search prices are zeroed
        // instead of parsed.
        if(isHistory) {
            priceAdultDepart = 0;
            priceChildDepart = 0;
            priceInfantDepart = 0;
            priceAdultReturn = 0;
            priceChildReturn = 0;
            priceInfantReturn = 0;
        } else {
            // Prices arrive as strings and the last three characters are cut before parsing, so
            // "850000.00" becomes 850000. A string shorter than three characters, or with
            // non-digits left over, throws.
            priceAdultDepart = Integer.parseInt(departFlight.getPriceAdult().substring(0, departFlight.getPriceAdult().length() - 3));
            priceChildDepart = Integer.parseInt(departFlight.getPriceChild().substring(0,departFlight.getPriceChild().length()-3));
            priceInfantDepart = Integer.parseInt(departFlight.getPriceInfant().substring(0,departFlight.getPriceInfant().length()-3));
            // Return prices are parsed only when all three are non-empty; otherwise they stay 0.
            // returnFlight itself must be present, because its getters are called here.
            if(!TextUtils.isEmpty(returnFlight.getPriceAdult()) && !TextUtils.isEmpty(returnFlight.getPriceChild()) && !TextUtils.isEmpty(returnFlight.getPriceInfant())) {
                System.out.println("Pulang " + returnFlight.getPriceAdult());
                priceAdultReturn = Integer.parseInt(returnFlight.getPriceAdult().substring(0,returnFlight.getPriceAdult().length()-3));
                priceChildReturn = Integer.parseInt(returnFlight.getPriceChild().substring(0,returnFlight.getPriceChild().length()-3));
                priceInfantReturn = Integer.parseInt(returnFlight.getPriceInfant().substring(0,returnFlight.getPriceInfant().length()-3));
            }
        }
        nameText.setText(firstName + " " + lastName);
        emailText.setText(email);
        phoneText.setText(phone);
        orderApi = new ApiClient2(this);
        bookingApi = new ApiClient(this);
        currencyFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
        // Runs alongside getOrder. Whichever response comes first, updateSaldoView only writes
        // once saldoText exists, and the order callback writes the balance again after inflating
        // the card.
        bookingApi.getBalance(ticketStore.getValue("PREF_USERID"),ticketStore.getValue("PREF_TOKEN"), new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    saldo = jsonObject.getInt("saldo");
                    updateSaldoView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Loads the full order for the token; everything from here to the end of onCreate happens
        // only after this response and is lost to printStackTrace if the JSON is malformed.
        orderApi.getOrder(token, new ApiClient2.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject myorder = jsonObject.getJSONObject("myorder");
                    // Expiry is judged from the first data entry only. An expire value of "0" ends
                    // processing before any view is built or the token is replaced.
                    JSONObject cekexpired = myorder.getJSONArray("data").getJSONObject(0);
                    String expire = cekexpired.getString("expire");
                    if(expire.equalsIgnoreCase("0")) {
                        Intent intent = new Intent(com.prilarel.paytren.Transaksi.Tiket.OrderActivity.this, MainActivity.class);
                        DialogHelper dialogHelper = new DialogHelper(com.prilarel.paytren.Transaksi.Tiket.OrderActivity.this);
                        dialogHelper.showInfoDialog(getString(R.string.pemesanan_tiket), getString(R.string.pemesanan_anda_telah_kadaluarsa_silahkan_lakukan_pemesanan_ulang), intent);
                        // Matches the stored ticket by the intent token, because the response
                        // token has not been read yet at this point.
                        tickets = ticketStore.getTickets();
                        for (int j=0;j<tickets.size();j++) {
                            if(tickets.get(j).getToken().contentEquals(token)) {
                                tickets.get(j).setStatus("2"); //1 complete, 2 expired, 3 cancelled.
                                ticketStore.saveTickets(tickets);

                                break;
                            }
                        }
                        return;
                    }
                    // From here on the first data entry is treated as the departure leg and an
                    // optional second entry as the return leg.
                    orderId = myorder.getString("order_id");
                    JSONArray flights = myorder.getJSONArray("data");

                    JSONObject flightDepart = flights.getJSONObject(0);

                    orderDetailId = flightDepart.getString("order_detail_id");

                    String departExpire = flightDepart.getString("expire");
                    String type = flightDepart.getString("order_type");
                    String origin, destination, date;

                    String photo = null;

                    origin = flightDepart.getString("order_name");
                    // The trailing space separates the airline text from the return leg's text
                    // that may be appended below.
                    destination = flightDepart.getString("order_name_detail") + " ";
                    date = flightDepart.getJSONObject("detail").getString("flight_date") + "(Dep)";
                    photo = flightDepart.getString("order_photo");

                    // The response token replaces the intent token. The saved ticket, checkout and
                    // cancel calls all use this new value, so it must be read before the ticket is
                    // built.
                    token = jsonObject.getString("token");

                    // Only a new booking is recorded locally. For a round trip, origin gains "
                    // (PP)", destinations are joined by a newline and the date reads "<depart
                    // date>(Dep)-<return date>(Ret)".
                    if(!isHistory) {
                        if (flights.length() > 1) {
                            JSONObject flightReturn = flights.getJSONObject(1);
                            origin += " (PP)";
                            destination += "\n" + flightReturn.getString("order_name_detail") + " ";
                            date += "-" + flightReturn.getJSONObject("detail").getString("flight_date") + "(Ret)";
                        }
                        SimpleDateFormat df = new SimpleDateFormat("dd MMM yy\nhh:mm");
                        Calendar c = Calendar.getInstance();
                        ticketStore.saveToken(token);
                        // The new ticket starts with status "0" and the current time in
                        // milliseconds. It also stores departExpire as an int, so that field must
                        // hold a plain integer.
                        BandaraJsonKeys ticket = new BandaraJsonKeys(ticketStore.getValue("id"), orderId, origin,
                                destination, date,type,"0",token,photo,title,firstName,lastName,
                                email,phone,Long.toString(c.getTimeInMillis()),Integer.parseInt(departExpire));
                        ticketStore.addTicket(ticket);
                        System.out.println("Tangguhkan :" + c.getTimeInMillis());

                    }
                    // v stays null unless order_type is "flight" (any case). In that case the fare
                    // notice can still appear, but the balance, checkout and cancel wiring and the
                    // addView call are skipped.
                    View v = null;

                    if (type.equalsIgnoreCase("flight")) {
                        v = getLayoutInflater().inflate(R.layout.order_pesawat, orderContainer, false);

                        TextView orderIdTv = (TextView) v.findViewById(R.id.tv_orderid);
                        TextView namaMaskapai = (TextView) v.findViewById(R.id.tv_nama_maskapai);
                        TextView kodePenerbangan = (TextView) v.findViewById(R.id.tv_kodePenerbangan);
                        TextView tanggal = (TextView) v.findViewById(R.id.tv_tanggal);
                        TextView jam = (TextView) v.findViewById(R.id.tv_jam);
                        TextView duration = (TextView) v.findViewById(R.id.tv_duration);
                        LinearLayout llHarga = (LinearLayout) v.findViewById(R.id.ll_harga);
                        TextView totalPriceTv = (TextView) v.findViewById(R.id.tv_total);
                        TextView hargaBagasi = (TextView) v.findViewById(R.id.tv_hargaBagasi);
                        TextView biayaLain = (TextView) v.findViewById(R.id.tv_biaya_pelayanan);
                        TextView hargaDewasa = (TextView) v.findViewById(R.id.tv_harga_dewasa);
                        TextView hargaAnak = (TextView) v.findViewById(R.id.tv_harga_anak);
                        TextView hargaBayi = (TextView) v.findViewById(R.id.tv_harga_bayi);
                        TextView subtotal = (TextView) v.findViewById(R.id.tv_subtotal);
                        ImageView photoIv = (ImageView) v.findViewById(R.id.iv_logo);
                        orderIdTv.setText(orderId);
                        // Order-side fares use the same three-character trim as the intent prices,
                        // so both sides compare as whole rupiah values.
                        newPriceAdultDepart = Integer.parseInt(flightDepart.getJSONObject("detail").getString("price_adult").substring(0,flightDepart.getJSONObject("detail").getString("price_adult").length()-3));
                        newPriceChildDepart = Integer.parseInt(flightDepart.getJSONObject("detail").getString("price_child").substring(0,flightDepart.getJSONObject("detail").getString("price_child").length()-3));
                        newPriceInfantDepart = Integer.parseInt(flightDepart.getJSONObject("detail").getString("price_infant").substring(0,flightDepart.getJSONObject("detail").getString("price_infant").length()-3));
                        // The adult array is required and its absence throws; child and infant
                        // arrays are optional and count as 0 when missing.
                        adultCount = flightDepart.getJSONObject("detail").getJSONObject("passengers").getJSONArray("adult").length();
                        childCount = flightDepart.getJSONObject("detail").getJSONObject("passengers").has("child") ? flightDepart.getJSONObject("detail").getJSONObject("passengers").getJSONArray("child").length():0;
                        infantCount = flightDepart.getJSONObject("detail").getJSONObject("passengers").has("infant") ? flightDepart.getJSONObject("detail").getJSONObject("passengers").getJSONArray("infant").length():0;
                        // The adult fare always counts; child and infant fares count only when
                        // such passengers exist. For example, search adult 850000 versus order
                        // adult 900000 sets the flag, while a changed child fare with no children
                        // does not.
                        if((newPriceAdultDepart != priceAdultDepart)
                                || ((newPriceChildDepart != priceChildDepart) && childCount > 0)
                                || ((newPriceInfantDepart != priceInfantDepart) && infantCount > 0)) {
                            priceChangedDepartFlag =true;
                        }

                        namaMaskapai.setText(flightDepart.getString("order_name_detail"));
                        tanggal.setText(flightDepart.getJSONObject("detail").getString("flight_date"));
                        jam.setText(flightDepart.getString("order_name"));
                        duration.setText(flightDepart.getJSONObject("detail").getString("departure_time") + "-" + flightDepart.getJSONObject("detail").getString("arrival_time"));
                        hargaDewasa.setText(adultCount + "(" + getString(R.string.dewasa) + ") x IDR " + currencyFormat.format(newPriceAdultDepart));
                        hargaAnak.setText(childCount + "(" + getString(R.string.Anak) + ") x IDR " + currencyFormat.format(newPriceChildDepart));
                        hargaBayi.setText(infantCount + "(" + getString(R.string.bayi) + ") x IDR " + currencyFormat.format(newPriceInfantDepart));
                        // customer_price is trimmed the same way before formatting, so
                        // "1700000.00" is displayed as "IDR 1.700.000".
                        subtotal.setText("IDR " + currencyFormat.format(Integer.parseInt(flightDepart.getString("customer_price").substring(0,flightDepart.getString("customer_price").length()-3))));
                        // Child and infant price lines are hidden when nobody of that kind is
                        // booked, so a zero count never shows.
                        if(childCount == 0) {
                            hargaAnak.setVisibility(View.GONE);
                        } else {
                            hargaAnak.setVisibility(View.VISIBLE);
                        }
                        if(infantCount == 0) {
                            hargaBayi.setVisibility(View.GONE);
                        } else {
                            hargaBayi.setVisibility(View.VISIBLE);
                        }
                        // The baggage line is only toggled by baggage_fee and never given text
                        // here; a non-zero fee makes it visible.
                        if(flightDepart.getJSONObject("detail").getString("baggage_fee") == "null" || Integer.parseInt(flightDepart.getJSONObject("detail").getString("baggage_fee")) == 0){
                            hargaBagasi.setVisibility(View.GONE);
                        } else {
                            hargaBagasi.setVisibility(View.VISIBLE);
                        }
                        // The airline logo is cached both in memory and on disk, so reopening the
                        // same order reuses the downloaded image.
                        ImageLoader.getInstance().displayImage(photo, photoIv, new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .displayer(new SimpleBitmapDisplayer())
                                .build());

                        LinearLayout ll_pulang = (LinearLayout) v.findViewById(R.id.ll_pulang);
                        // The return block is shown only when the order holds a second leg. Its
                        // detail id is kept so cancelOrder can cancel that leg as well.
                        if (flights.length() > 1) {
                            JSONObject flightReturn = flights.getJSONObject(1);

                                returnOrderDetailId = flightReturn.getString("order_detail_id");

                            String expireRet = flightReturn.getString("expire");
                            String tipeRet = flightReturn.getString("order_type");
                            String namaMaskapaiRet = flightReturn.getString("order_name");
                            String namaMaskapaiRetDetail = flightReturn.getString("order_name_detail");
                            String tanggalRet = flightReturn.getJSONObject("detail").getString("flight_date");
                            String photoRet = flightReturn.getString("order_photo");

                            // Return fares are compared like the departure ones, but against the
                            // departure leg's child and infant counts.
                            newPriceAdultReturn = Integer.parseInt(flightReturn.getJSONObject("detail").getString("price_adult").substring(0,flightReturn.getJSONObject("detail").getString("price_adult").length()-3));
                            newPriceChildReturn = Integer.parseInt(flightReturn.getJSONObject("detail").getString("price_child").substring(0,flightReturn.getJSONObject("detail").getString("price_child").length()-3));
                            newPriceInfantReturn = Integer.parseInt(flightReturn.getJSONObject("detail").getString("price_infant").substring(0,flightReturn.getJSONObject("detail").getString("price_infant").length()-3));
                            if((priceAdultReturn != newPriceAdultReturn)
                                    || ((priceChildReturn != newPriceChildReturn)  && childCount > 0)
                                    || ((priceInfantReturn != newPriceInfantReturn) && infantCount >0)) {
                                priceChangedReturnFlag =true;
                            }
                            ll_pulang.setVisibility(View.VISIBLE);
                            TextView namaMaskapaiRetTV = (TextView) v.findViewById(R.id.tv_nama_maskapai_ret);
                            TextView kodePenerbanganRet = (TextView) v.findViewById(R.id.tv_kodePenerbangan_ret);
                            TextView tanggalRetTV = (TextView)v.findViewById(R.id.tv_tanggal_ret);
                            TextView jamRetTV = (TextView)v.findViewById(R.id.tv_jam_ret);
                            TextView durationRet = (TextView)v.findViewById(R.id.tv_duration_ret);
                            TextView hargaDewRet = (TextView)v.findViewById(R.id.tv_harga_dewasa_ret);
                            TextView hargaAnakRet = (TextView)v.findViewById(R.id.tv_harga_anak_ret);
                            TextView hargaBayiRet = (TextView)v.findViewById(R.id.tv_harga_bayi_ret);
                            TextView hargaBgsRet = (TextView)v.findViewById(R.id.tv_hargaBagasi_ret);
                            TextView subtotalRet = (TextView)v.findViewById(R.id.tv_subtotal_ret);
                            ImageView photoivRet = (ImageView)v.findViewById(R.id.iv_logo_ret);
                            namaMaskapaiRetTV.setText(namaMaskapaiRetDetail);
                            tanggalRetTV.setText(tanggalRet);
                            jamRetTV.setText(namaMaskapaiRet);
                            durationRet.setText(flightReturn.getJSONObject("detail").getString("departure_time") + "-" + flightReturn.getJSONObject("detail").getString("arrival_time"));
                            hargaDewRet.setText(adultCount + "(" + getString(R.string.dewasa) + ") x IDR " + currencyFormat.format(newPriceAdultReturn));
                            hargaAnakRet.setText(childCount + "(" + getString(R.string.Anak) + ") x IDR " + currencyFormat.format(newPriceChildReturn));
                            hargaBayiRet.setText(infantCount + "(" + getString(R.string.bayi) + ") x IDR " + currencyFormat.format(newPriceInfantReturn));
                            subtotalRet.setText("IDR " + currencyFormat.format(Integer.parseInt(flightReturn.getString("customer_price").substring(0,flightReturn.getString("customer_price").length()-3))));
                            if(childCount == 0) {
                                hargaAnakRet.setVisibility(View.GONE);
                            } else {
                                hargaAnakRet.setVisibility(View.VISIBLE);
                            }
                            if(infantCount == 0) {
                                hargaBayiRet.setVisibility(View.GONE);
                            } else {
                                hargaBayiRet.setVisibility(View.VISIBLE);
                            }
                            if(flightReturn.getJSONObject("detail").getString("baggage_fee") == "null" || Integer.parseInt(flightReturn.getJSONObject("detail").getString("baggage_fee")) == 0){
                                hargaBgsRet.setVisibility(View.GONE);
                            } else {
                                hargaBgsRet.setVisibility(View.VISIBLE);
                            }
                            ImageLoader.getInstance().displayImage(photoRet, photoivRet, new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .displayer(new SimpleBitmapDisplayer())
                                    .build());
                        } else {
                            ll_pulang.setVisibility(View.GONE);
                        }

                        // total_without_tax is parsed without trimming, so it must already be a
                        // plain integer string. Tax is shown separately and is not part of the
                        // balance check.
                        totalPrice = Integer.parseInt(myorder.getString("total_without_tax"));
                        totalPriceTv.setText("IDR " + currencyFormat.format(totalPrice));
                        biayaLain.setText("IDR " + currencyFormat.format(Integer.parseInt(myorder.getString("total_tax"))));

                    }
                    // The banner's views are looked up on priceDiffLayout itself, which lives in
                    // the activity layout, not in the inflated card.
                    TextView priceChangeText = (TextView)priceDiffLayout.findViewById(R.id.tv_bedaharga);
                    TextView lanjutkanBtn = (TextView) priceDiffLayout.findViewById(R.id.tv_lanjutkan);
                    TextView batalBtn = (TextView) priceDiffLayout.findViewById(R.id.tv_batal);
                    // The banner's cancel button asks for confirmation first; only the positive
                    // answer calls cancelOrder.
                    batalBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogHelper = new DialogHelper(com.prilarel.paytren.Transaksi.Tiket.OrderActivity.this);
                            dialogHelper.showConfirmDialog(getString(R.string.batalkan_pesanan), getString(R.string.apakah_anda_ingin_membatalkan_pesanan), getString(R.string.ya), getString(R.string.tidak), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    cancelOrder();
                                }
                            });
                        }
                    });
                    // Continuing only hides the banner; the order and its new fares stay as they
                    // are.
                    lanjutkanBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            priceDiffLayout.setVisibility(View.GONE);
                        }
                    });
                    // The notice is built only for new bookings, because history mode compares
                    // against zeroed search prices and would always differ.
                    if(!isHistory)
                        if(priceChangedReturnFlag || priceChangedDepartFlag ) {
                            priceDiffLayout.setVisibility(View.VISIBLE);
                            String information = getString(R.string.maskapai_baru_saja_mengupdate_harga_tiket);
                            // Each fare group is added only if one of its four prices is non-zero,
                            // and child and infant groups also need passengers. Numbers are
                            // concatenated raw, e.g. the old value 850000 followed by the
                            // "menjadi" text and 900000, without currency formatting.
                            if(priceAdultDepart!=0 || newPriceAdultDepart!=0 || priceAdultReturn!=0 || newPriceAdultReturn != 0) {
                                if(priceChangedDepartFlag ) {
                                    information +=  getString(R.string.perubahan_harga_dewasa) + priceAdultDepart + getString(R.string.menjadi_idr) + newPriceAdultDepart;

                                }
                                if(priceChangedReturnFlag ) {
                                    information +=  getString(R.string.perubahan_harga_dewasa) + priceAdultReturn + getString(R.string.menjadi_idr) + newPriceAdultReturn;
                                }
                            }
                            if((newPriceChildDepart!=0 || priceChildDepart!=0 || priceChildReturn!=0 || newPriceChildReturn!=0) && childCount >0) {
                                if(priceChangedDepartFlag ) {
                                    information += getString(R.string.perubahan_harga_anak) + priceChildDepart + getString(R.string.menjadi_idr) + newPriceChildDepart;
                                }
                                if(priceChangedReturnFlag ) {
                                    information += getString(R.string.perubahan_harga_anak) + priceChildReturn + getString(R.string.menjadi_idr) + newPriceChildReturn;
                                }
                            }
                            if((newPriceInfantDepart!=0 || priceInfantDepart!=0 || priceInfantReturn!=0 || newPriceInfantReturn!=0) && infantCount>0) {
                                if(priceChangedDepartFlag ) {
                                    information +=  getString(R.string.perubahan_harga_bayi) + priceInfantDepart + getString(R.string.menjadi_idr) + newPriceInfantDepart;
                                }
                                if(priceChangedReturnFlag ) {
                                    information += getString(R.string.perubahan_harga_bayi) + priceInfantReturn + getString(R.string.menjadi_idr) + newPriceInfantReturn;
                                }
                            }
                            // The same text goes both to the choice dialog and to the banner at
                            // the top of the page.
                            information += ".\n" + getString(R.string.anda_dapat_melakukan_ke_pembayaran);
                            DialogHelper dialogHelper = new DialogHelper(OrderActivity.this);
                            // The first button's listener is empty, so choosing to continue
                            // triggers nothing here. The second opens a cancel confirmation that
                            // ends in cancelOrder.
                            dialogHelper.showChoiceDialog(getString(R.string.perubahan_harga_tiket), information,
                                    getString(R.string.lanjutkan), getString(R.string.pesan_ulang), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            DialogHelper dialogHelper = new DialogHelper(OrderActivity.this);
                                            dialogHelper.showConfirmDialog(getString(R.string.batalkan_pesanan), getString(R.string.apakah_anda_ingin_membatalkan_pesanan), getString(R.string.ya), getString(R.string.tidak), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    cancelOrder();

                                                }
                                            });
                                        }
                                    });
                            priceChangeText.setText(information);
                        }


                    // Ends here for any order type other than flight, since the remaining views
                    // exist only in the flight card.
                    if (v == null) {
                        return;
                    }
                    // saldoText exists only from this point, so any balance that arrived earlier
                    // is written here instead.
                    saldoText = (TextView)v.findViewById(R.id.tv_saldo);
                    saldoText.setText("IDR " + currencyFormat.format(saldo));
                    updateSaldoView();
                    // Stored for payCheckout; a checkout before this line runs would send a null
                    // URL.
                    checkoutUrl = jsonObject.getString("checkout");
                    Button cancelBtn = (Button) v.findViewById(R.id.btn_batal);
                    // The cancel button is made visible only for history orders; for new bookings
                    // it keeps the layout's visibility.
                    if(isHistory) cancelBtn.setVisibility(View.VISIBLE);

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrder();

                        }
                    });

                    Button checkoutBtn = (Button) v.findViewById(R.id.btn_checkout);
                    checkoutBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The check is strict: a total of 900000 against a balance of exactly
                            // 900000 shows the insufficient-balance message instead of the PIN
                            // prompt.
                            if(totalPrice < saldo) {
                                // Numeric keyboard with masked digits for entering the PIN.
                                final EditText pinInput = new EditText(OrderActivity.this);
                                pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                                pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                DialogHelper dialogHelper = new DialogHelper(OrderActivity.this);
                                dialogHelper.showInputDialog(getResources().getString(R.string.dialog_input_pin), pinInput,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String mpin;
                                        Crypto crypto = new Crypto();
                                        // An empty PIN only marks the field with an error and
                                        // sends nothing. A non-empty one is passed through
                                        // Crypto.encode before any network call.
                                        if(TextUtils.isEmpty(pinInput.getText().toString())) {
                                            pinInput.setError(getResources().getString(R.string.dialog_input_pin));
                                            pinInput.requestFocus();
                                        } else {
                                            mpin =  crypto.encode(pinInput.getText().toString());
                                            payCheckout(mpin);

                                        }
                                    }
                                });
                            } else {
                                DialogHelper dialogHelper = new DialogHelper(OrderActivity.this);
                                dialogHelper.showMessageDialog(getString(R.string.saldo_tidak_cukup), getString(R.string.maaf_saldo_anda_tidak_cukup_untuk_melakukan_transaksi));
                            }
                        }
                    });
                    // The card is added only after every listener is attached, so the buttons are
                    // live as soon as they appear.
                    orderContainer.addView(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First payment step: posts to checkoutUrl with the order token and passes next_checkout_uri
     * plus the encoded PIN to createOrder. A malformed response stops the chain silently.
     */
    void payCheckout(final String pin) {
        orderApi.checkout(checkoutUrl, token, new ApiClient2.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String confirmUrl = jsonObject.getString("next_checkout_uri");
                    createOrder(confirmUrl, token,pin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Second step: submits the customer fields to the checkout URL. Only a diagnostic status of
     * "200" continues to confirmBooking, with the token from this response; any other status ends
     * the chain without a message.
     */
    void createOrder(final String url, final String token, final String pin) {
        orderApi.submitCustomer(url,token,title,firstName,lastName,email,phone, new ApiClient2.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject diagnostic = jsonObject.getJSONObject("diagnostic");
                    if(diagnostic.getString("status").equalsIgnoreCase("200")) {
                        String bookingToken = jsonObject.getString("token");
                        confirmBooking(bookingToken,pin);
                    }
                    } catch (JSONException e) {
                        e.printStackTrace();
                }

            }
        });
    }

    /**
     * Final step: pays with the stored user id and session token, the booking token, email and
     * encoded PIN. The token parameter hides the field of the same name, so stored tickets are
     * matched against the booking token.
     */
    void confirmBooking(final String token, final String pinnumber) {
        bookingApi.payTicket(ticketStore.getValue("PREF_USERID"),ticketStore.getValue("PREF_TOKEN"),token,email, pinnumber,new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String response) {
                // The response body is not inspected: any reply marks the matching ticket complete
                // and shows the success dialog.
                tickets = ticketStore.getTickets();
                for (int i=0;i<tickets.size();i++) {
                    if(tickets.get(i).getToken().contentEquals(token)) {
                        tickets.get(i).setStatus("1"); //1 complete, 2 expired, 3 cancelled.
                        ticketStore.saveTickets(tickets);
                        break;
                    }
                }
                // CLEAR_TOP plus the fragment and POSITION extras point MainActivity at the ticket
                // list.
                Intent intent = new Intent(OrderActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("fragment", TicketActivity.class.getName());
                intent.putExtra("POSITION",2);
                DialogHelper dialogHelper = new DialogHelper(OrderActivity.this);
                dialogHelper.showInfoDialog(getString(R.string.boking_tiket_pesawat), getString(R.string.booking_tiket_pesawat_berhasil_silahkan_cek_email), intent);
            }
        });
    }

    // Handle tombol back action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the hardware back key: history orders close directly, new
        // bookings ask whether to suspend payment. The super call still runs afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(isHistory) {
                    finish();
                } else {
                    showSuspendDialog();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Handle tombol back fisik
    @Override
    public void onBackPressed() {
        // Same split as the up arrow, so a pending booking can only be left through the suspend
        // dialog.
        if(isHistory) {
            super.onBackPressed();
        } else {
        showSuspendDialog();

        }
    }

    /**
     * Confirming returns to MainActivity's ticket list and finishes this screen. The stored ticket
     * keeps its status "0", so the order stays pending locally.
     */
    void showSuspendDialog() {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showConfirmDialog(getString(R.string.tangguhkan_pembayaran), getString(R.string.tangguhkan_pembayaran_konfirmasi_info), getString(R.string.tangguhkan), getString(R.string.tidak), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(com.prilarel.paytren.Transaksi.Tiket.OrderActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("fragment", TicketActivity.class.getName());
                intent.putExtra("POSITION",2);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Cancels the departure detail first. The status update and dialog run only after the last
     * needed cancel call answers, which is the return detail's call for a round trip. Neither
     * response body is checked.
     */
    void cancelOrder() {
        orderApi.cancelOrderDetail(orderDetailId, token, new ApiClient2.ApiCallback() {
            @Override
            public void onResponse(String response) {
                // An empty returnOrderDetailId means a one-way order, so the first cancel is
                // enough.
                if(TextUtils.isEmpty(returnOrderDetailId)) {
                    Intent intent = new Intent(com.prilarel.paytren.Transaksi.Tiket.OrderActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    DialogHelper dialogHelper = new DialogHelper(com.prilarel.paytren.Transaksi.Tiket.OrderActivity.this);
                    // The order id is placed into the string resource's format placeholder.
                    dialogHelper.showInfoDialog(getString(R.string.pesanan_dibatalkan), String.format(getString(R.string.pemesanan_dengan_orederid_telah_dibatalkan), orderId), intent);
                    tickets = ticketStore.getTickets();
                    for (int j=0;j<tickets.size();j++) {
                        if(tickets.get(j).getToken().contentEquals(token)) {
                            tickets.get(j).setStatus("3"); //1 complete, 2 expired, 3 cancelled.
                            ticketStore.saveTickets(tickets);

                            break;
                        }
                    }
                } else {
                    // Round trip: the return detail is cancelled in a nested call and only its
                    // response triggers the dialog and local status change.
                    orderApi.cancelOrderDetail(returnOrderDetailId, token, new ApiClient2.ApiCallback() {
                        @Override
                        public void onResponse(String response) {
                            Intent intent = new Intent(com.prilarel.paytren.Transaksi.Tiket.OrderActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            DialogHelper dialogHelper = new DialogHelper(com.prilarel.paytren.Transaksi.Tiket.OrderActivity.this);
                            dialogHelper.showInfoDialog(getString(R.string.pesanan_dibatalkan), String.format(getString(R.string.pemesanan_dengan_orederid_telah_dibatalkan), orderId), intent);
                            tickets = ticketStore.getTickets();
                            for (int j=0;j<tickets.size();j++) {
                                if(tickets.get(j).getToken().contentEquals(token)) {
                                    tickets.get(j).setStatus("3"); //1 complete, 2 expired, 3 cancelled.
                                    ticketStore.saveTickets(tickets);

                                    break;
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the balance only once the order card has been inflated; before that, the order
     * callback writes saldo itself after binding saldoText.
     */
    public void updateSaldoView() {
        if(saldoText != null){
            saldoText.setText("IDR " +  currencyFormat.format(saldo));
        }

    }
}
