/*
 * Shows one ferry voucher passed in as a JSON string extra and lets the user claim it. onCreate
 * parses that JSON into voucherJson. From it, it decodes a base64 QR image and fills the booking
 * code. A status in the first element of a JSON array picks one of two states: unclaimed, with the
 * claim button and note shown and the QR hidden, or claimed, with the QR shown. claimVoucher sends
 * session values and a voucherJson field through ApiClient2.postEncrypted. A successful reply
 * switches the view to the claimed state.
 */
package com.prilarel.paytren.Transaksi.Ferry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilarel.paytren.R;
import com.prilarel.paytren.Utility.ApiClient2;
import com.prilarel.paytren.Utility.DialogHelper;
import com.prilarel.paytren.Utility.PrefsManager;
import com.prilarel.paytren.model.AesStrings;
import com.prilarel.paytren.model.ExtraKeys;
import com.prilarel.paytren.model.MenuItem2;
import com.prilarel.paytren.model.StatusRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimVoucherActivity extends AppCompatActivity {
    DialogHelper dialogHelper;
    ImageView qrCodeImage, doneIcon, claimIcon;
    TextView bookingCodeText, detailsText, noteText;
    Button claimButton;

    Context context;
    Intent intent;
    PrefsManager session;
    /**
     * Set once in onCreate and read again by claimVoucher, so a claim made after a failed parse
     * would use a null object.
     */
    JSONObject voucherJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_voucher);

        context = this;
        session = new PrefsManager(this);
        dialogHelper = new DialogHelper(this);
        intent = getIntent();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bookingCodeText = (TextView) findViewById(R.id.tv_bookingcode);
        detailsText = (TextView) findViewById(R.id.tv_details);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);
        doneIcon = (ImageView) findViewById(R.id.iv_done);
        claimIcon = (ImageView) findViewById(R.id.iv_claim);
        claimButton = (Button) findViewById(R.id.btn_claim);
        noteText = (TextView) findViewById(R.id.tv_keterangan);

        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimVoucher();
            }
        });

        // Any JSONException stops the remaining steps and leaves the views at their layout
        // defaults, so a missing field can leave the QR unset or the button in its default state.
        try {
            voucherJson = new JSONObject(intent.getStringExtra(StatusRecord.decode("")));
            // Skip the prefix in front of the base64 image data
            String qrUrlEncoded = voucherJson.getString(ExtraKeys.decode(""));
            String qrUrlDecoded = qrUrlEncoded.substring(voucherJson.getString(StatusRecord.decode("")).indexOf(ExtraKeys.decode("")) + 1);
            // Base64.DEFAULT expects standard base64; the bitmap is null if the bytes are not a
            // decodable image.
            byte[] decodedString = Base64.decode(qrUrlDecoded, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            qrCodeImage.setImageBitmap(decodedByte);
            bookingCodeText.setText(voucherJson.getString(StatusRecord.decode("")));

            // Only the first element of the array is checked, so the whole voucher shows the state
            // of that one entry.
            if (voucherJson.getJSONArray(ExtraKeys.decode("")).getJSONObject(0).getString(StatusRecord.decode("")).equalsIgnoreCase("")) {
                claimButton.setVisibility(View.VISIBLE);
                qrCodeImage.setVisibility(View.GONE);
                noteText.setVisibility(View.VISIBLE);
                claimIcon.setImageResource(R.drawable.ic_radio_button_unchecked_orange_24dp);
            } else {
                claimButton.setVisibility(View.GONE);
                qrCodeImage.setVisibility(View.VISIBLE);
                noteText.setVisibility(View.GONE);
                claimIcon.setImageResource(R.drawable.ic_check_circle_orange_24dp);
            }

            // A value of exactly 3 in this integer field switches the done icon to its checked
            // image; any other value leaves the layout's icon.
            if (voucherJson.getInt(ExtraKeys.decode("")) == 3) {
                doneIcon.setImageResource(R.drawable.ic_check_circle_orange_24dp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    void claimVoucher() {
        // A JSONException while filling the body is only logged, and the request is still sent
        // with the fields put before the failure.
        JSONObject postData = new JSONObject();
        try {
            postData.put(StatusRecord.decode(""), session.getString(""));
            postData.put(ExtraKeys.decode(""), session.getString(""));
            postData.put(StatusRecord.decode(""), session.getString(""));
            postData.put(ExtraKeys.decode(""), session.getString(""));
            postData.put(StatusRecord.decode(""), session.getString(""));
            postData.put(ExtraKeys.decode(""), StatusRecord.decode(""));
            postData.put(ExtraKeys.decode(""), voucherJson.getString(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The wait dialog opens in the start callback and is closed in the finish callback.
        ApiClient2.postEncrypted(
                context,
                "",
                postData.toString(),
                new ApiClient2.StartListener() {
                    @Override
                    public void onStart() {
                        dialogHelper.showWaitDialog();
                    }
                },
                new ApiClient2.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject res = new JSONObject(response);

                            // A matching status shows the server message and switches to the
                            // claimed view. Any other status shows the message and leaves the
                            // claim button, so the user can try again.
                            if (res.getString(AesStrings.decode("")).equalsIgnoreCase(MenuItem2.decode(""))) {
                                dialogHelper.showMessage(AesStrings.decode(""), res.getString(MenuItem2.decode("")));
                                claimButton.setVisibility(View.GONE);
                                qrCodeImage.setVisibility(View.VISIBLE);
                            } else {
                                dialogHelper.showMessage(AesStrings.decode(""), res.getString(MenuItem2.decode("")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                null,
                new ApiClient2.FinishListener() {
                    @Override
                    public void onFinish() {
                        dialogHelper.dismissProgress();
                    }
                }
        );
    }
}
