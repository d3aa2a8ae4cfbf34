/*
 * Shows the details of a train booking order on one screen. On creation it binds every view, then
 * `loadOrderDetail` posts two codes taken from the launching intent and fills the contact,
 * outbound and total views from the reply. It shows and fills the return-trip card only when a
 * flag in the reply matches. Two buttons each post a request built from stored session values and
 * intent extras: one shows the server's message in a dialog, and the other either opens a link
 * from the reply or shows a message. All three requests share one dialog helper, which shows a
 * wait dialog on start and dismisses it on finish.
 */
package com.prilarel.paytren.Transaksi.Train;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.ApiStrings;
import com.prilarel.paytren.Utility.AppUtils;
import com.prilarel.paytren.Utility.AuthPayload;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.ParamDecoder;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.adapter.XorStrings;
import com.prilarel.paytren.model.Category;
import com.prilarel.paytren.model.Delimiter;
import com.prilarel.paytren.model.Passenger;
import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.BookingKeys;
import com.prilarel.paytren.model.StringDecoder;
import com.prilarel.paytren.model.TextUnscrambler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are bound once in `onCreate` and afterwards written only from the request
 * callbacks, so they must be bound before any request is sent.
 */
public class TrainDetailOrderActivity extends AppCompatActivity {

    /**
     * Contact-person views, filled from the top-level object of the detail reply.
     */
    TextView contactNameText;
    TextView contactEmailText;
    TextView contactPhoneText;
    TextView originText;
    TextView destinationText;
    TextView departureText;
    TextView arrivalText;
    TextView carriageText;
    TextView seatText;
    TextView airlineNameText;
    ImageView logoImage;

    /**
     * Return-leg views, written only inside the return branch of `loadOrderDetail`; outside that
     * branch their content and the card's visibility come from the layout alone.
     */
    TextView originReturnText;
    TextView destinationReturnText;
    TextView departureReturnText;
    TextView arrivalReturnText;
    TextView carriageReturnText;
    TextView seatReturnText;
    TextView airlineNameReturnText;
    ImageView logoReturnImage;

    TextView totalText;
    TextView subtotalReturnText;
    TextView bookingCodeText;
    TextView bookingCodeReturnText;
    CardView returnCard;
    TextView totalPaymentText;
    /**
     * Kept as a field so the click listeners can read the extras again when a button is pressed.
     */
    Intent intent;
    /**
     * Source of the two stored values that each button request carries.
     */
    PrefsManager session;
    /**
     * One helper is shared by all three requests, each of which calls `showWaitDialog` on start
     * and `dismissProgress` on finish.
     */
    DialogHelper loadingDialog;
    Button downloadButton;
    Button resendEmailButton;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before `setContentView` so the layout is inflated with it.
        setTheme(AppUtils.b(this));
        setContentView(R.layout.activity_train_detail_order);
        // Taps on the up arrow arrive in `onOptionsItemSelected`.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Stored so the anonymous listeners below can pass the activity where a `Context` is
        // needed.
        context = this;
        new Gson();
        intent = getIntent();
        loadingDialog = new DialogHelper(context);
        session = new PrefsManager(context);

        contactNameText = (TextView) findViewById(R.id.tv_cpName);
        contactEmailText = (TextView) findViewById(R.id.tv_cpEmail);
        contactPhoneText = (TextView) findViewById(R.id.tv_cpPhone);

        originText = (TextView) findViewById(R.id.tv_asal);
        destinationText = (TextView) findViewById(R.id.tv_tujuan);
        departureText = (TextView) findViewById(R.id.tv_berangkat);
        arrivalText = (TextView) findViewById(R.id.tv_tiba);
        carriageText = (TextView) findViewById(R.id.tv_gerbong);
        seatText = (TextView) findViewById(R.id.tv_kursi);
        airlineNameText = (TextView) findViewById(R.id.tv_nama_maskapai);
        logoImage = (ImageView) findViewById(R.id.iv_logo);

        originReturnText = (TextView) findViewById(R.id.tv_asal_ret);
        destinationReturnText = (TextView) findViewById(R.id.tv_tujuan_ret);
        departureReturnText = (TextView) findViewById(R.id.tv_berangkat_ret);
        arrivalReturnText = (TextView) findViewById(R.id.tv_tiba_ret);
        carriageReturnText = (TextView) findViewById(R.id.tv_gerbong_ret);
        seatReturnText = (TextView) findViewById(R.id.tv_kursi_ret);
        airlineNameReturnText = (TextView) findViewById(R.id.tv_nama_maskapai_ret);
        subtotalReturnText = (TextView) findViewById(R.id.tv_subtotal_ret);
        logoReturnImage = (ImageView) findViewById(R.id.iv_logo_ret);

        totalText = (TextView) findViewById(R.id.tv_total);
        returnCard = (CardView) findViewById(R.id.cv_trainReturn);
        bookingCodeText = (TextView) findViewById(R.id.tv_kodebooking);
        bookingCodeReturnText = (TextView) findViewById(R.id.tv_kodebookingret);
        totalPaymentText = (TextView) findViewById(R.id.tv_totalBayar);
        downloadButton = (Button) findViewById(R.id.btn_download);
        resendEmailButton = (Button) findViewById(R.id.btn_resendemail);

        // Called only after every view is bound, because its success callback writes into those
        // views.
        loadOrderDetail(intent.getStringExtra(Passenger.decode("")), intent.getStringExtra(BookingKeys.decode("")));

        // Builds a four-field request from two session values and two intent extras. If a `put`
        // throws, the exception is only logged and the partly filled request is still sent.
        resendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject request = new JSONObject();
                try {
                    request.put(Category.decode(""), session.getString2(""));
                    request.put(ParamDecoder.decode(""), session.getString2(""));
                    request.put(Category.decode(""),
                            intent.getStringExtra(ParamDecoder.decode("")));
                    request.put(Category.decode(""),
                            intent.getStringExtra(ParamDecoder.decode("")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The request travels as a JSON string. The listener slots, in order, are start,
                // success, a `null` third slot and finish.
                ApiClient2.postEncrypted(context, "", request.toString(),
                        new ApiClient2.StartListener() {
                    @Override
                    public void onStart() {
                        loadingDialog.showWaitDialog();
                    }
                },
                        new ApiClient2.SuccessListener() {
                    @Override
                    public void onSuccess(String r) {
                        // If the reply is not valid JSON or lacks the message field, the catch
                        // only logs the error and no dialog appears.
                        JSONObject object = null;
                        try {
                            object = new JSONObject(r);
                            loadingDialog.showTextDialog(DialogHelper.decrypt(""), object.getString(ActionKeys.decode("")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, null, new ApiClient2.FinishListener() {
                    @Override
                    public void onFinish() {
                        loadingDialog.dismissProgress();
                    }
                });
            }
        });


        // Builds a request of the same shape as the resend button's, but with keys from different
        // decoder classes.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                JSONObject request = new JSONObject();
                try {
                    request.put(ApiStrings.decode(""), session.getString2(""));
                    request.put(Delimiter.decode(""), session.getString2(""));
                    request.put(ApiStrings.decode(""),
                            intent.getStringExtra(Delimiter.decode("")));
                    request.put(ApiStrings.decode(""),
                            intent.getStringExtra(Delimiter.decode("")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiClient2.postEncrypted(context, "", request.toString(),
                        new ApiClient2.StartListener() {
                    @Override
                    public void onStart() {
                        loadingDialog.showWaitDialog();
                    }
                },
                        new ApiClient2.SuccessListener() {
                    @Override
                    public void onSuccess(String r) {


                        JSONObject object = null;
                        try {

                            object = new JSONObject(r);
                            // The status field is compared case-insensitively. A match opens the
                            // reply's link through an intent whose action and `Uri` both come from
                            // the reply. Any other value shows the reply's message in a text
                            // dialog instead.
                            if (object.getString(TextUnscrambler.decode("")).equalsIgnoreCase(ApiClient.decode(""))) {
                                Intent viewIntent = new Intent(TextUnscrambler.decode(""), Uri.parse(object.getString(ApiClient.decode(""))));
                                startActivity(viewIntent);
                            } else {
                                loadingDialog.showTextDialog(TextUnscrambler.decode(""), object.getString(ApiClient.decode("")));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, null, new ApiClient2.FinishListener() {
                    @Override
                    public void onFinish() {
                        loadingDialog.dismissProgress();
                    }
                });
            }
        });


    }

    /**
     * Wraps the two codes in an `AuthPayload` built from the context and posts it. The success
     * callback then walks the nested reply objects and writes each value into its view.
     */
    void loadOrderDetail(String queueCode, String transactionCode) {
        AuthPayload json = new AuthPayload(context);
        json.putString(Passenger.decode(""), queueCode);
        json.putString(BookingKeys.decode(""), transactionCode);
        ApiClient2.postEncrypted(context, "", json.toString(),
                new ApiClient2.StartListener() {
            @Override
            public void onStart() {
                loadingDialog.showWaitDialog();
            }
        },
                new ApiClient2.SuccessListener() {
            @Override
            public void onSuccess(String r) {
                JSONObject object = null;

                try {

                    // Every value is read from one nested object. A missing key throws
                    // `JSONException`, which leaves the views already set as they are and all
                    // later views untouched.
                    object = new JSONObject(r).getJSONObject(XorStrings.decode(""));
                    contactNameText.setText(object.getString(StringDecoder.decode("")));
                    contactPhoneText.setText(object.getString(XorStrings.decode("")));
                    contactEmailText.setText(object.getString(StringDecoder.decode("")));

                    // The outbound order details sit two objects deeper than the contact fields.
                    JSONObject orderObject = object.getJSONObject(XorStrings.decode("")).
                            getJSONObject(StringDecoder.decode(""));

                    originText.setText(orderObject.getString(XorStrings.decode("")));
                    destinationText.setText(orderObject.getString(StringDecoder.decode("")));
                    departureText.setText(orderObject.getString(XorStrings.decode("")));
                    arrivalText.setText(orderObject.getString(StringDecoder.decode("")));

                    // Joins one field from each entry of an array, putting the separator only
                    // between entries. For entries A, B and C the result is A, separator, B,
                    // separator, C; an empty array leaves the string empty. The array is looked up
                    // again by key on each pass.
                    String seat = "";
                    for (int i = 0; i < object.getJSONArray(XorStrings.decode("")).length(); i++) {
                        seat += object.getJSONArray(StringDecoder.decode("")).getJSONObject(i)
                                .getString(XorStrings.decode(""));
                        if (i + 1 < object.getJSONArray(StringDecoder.decode("")).length())
                            seat += XorStrings.decode("");
                    }

                    seatText.setText(seat);
                    // The displayed name is two order fields joined by a separator.
                    airlineNameText.setText(orderObject.getString(StringDecoder.decode(""))
                            + XorStrings.decode("") + orderObject.getString(StringDecoder.decode("")));
                    bookingCodeText.setText(orderObject.getString(XorStrings.decode("")));
                    // `getInt` throws `JSONException` if the value is absent or not numeric, which
                    // also skips the return branch and the total below.
                    int subtotal = orderObject.getInt("");

                    // The return branch runs only when this field equals the expected value,
                    // ignoring case.
                    if (object.getString(StringDecoder.decode("")).equalsIgnoreCase(XorStrings.decode(""))) {
                        JSONObject returnObject = object.getJSONObject(StringDecoder.decode("")).
                                getJSONObject(XorStrings.decode(""));

                        // The card is made visible before its fields are filled, so an exception
                        // partway through leaves it shown with some fields unset.
                        returnCard.setVisibility(View.VISIBLE);
                        airlineNameReturnText.setText(returnObject.getString(StringDecoder.decode(""))
                                + XorStrings.decode("") + returnObject.getString(StringDecoder.decode("")));

                        originReturnText.setText(returnObject.getString(XorStrings.decode("")));
                        destinationReturnText.setText(returnObject.getString(StringDecoder.decode("")));
                        departureReturnText.setText(returnObject.getString(XorStrings.decode("")));
                        arrivalReturnText.setText(returnObject.getString(StringDecoder.decode("")));

                        // The return seats are built by the same join as the outbound seats, again
                        // re-reading the array by key on each pass.
                        String seatReturn = "";
                        for (int i = 0; i < object.getJSONArray(XorStrings.decode("")).length(); i++) {
                            seatReturn += object.getJSONArray(StringDecoder.decode("")).getJSONObject(i)
                                    .getString(XorStrings.decode(""));
                            if (i + 1 < object.getJSONArray(StringDecoder.decode("")).length())
                                seatReturn += XorStrings.decode("");
                        }

                        seatText.setText(seat);
                        seatReturnText.setText(seatReturn);
                        bookingCodeReturnText.setText(returnObject.getString(StringDecoder.decode("")));
                        int subtotalRet = returnObject.getInt("");
                    }


                    // Reached only if every read above succeeded. The total is read as an int and
                    // passed through `AppUtils.b` before display.
                    totalPaymentText.setText(AppUtils.b(object.getInt(XorStrings.decode(""))));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, new ApiClient2.FinishListener() {
            @Override
            public void onFinish() {
                loadingDialog.dismissProgress();
            }
        });
    }

    /**
     * Every menu item, not just the up arrow, is handled as a back press before the call is passed
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
