/*
 * Shows the details of one loyalty program, built from one of two JSON extras: a loyalty list
 * entry, or an invoice status response after a successful payment. onCreate parses whichever is
 * present into a LoyaltyListResponse, shows its label and logo, and sets up two tabs whose
 * fragments each receive both raw JSON strings. In the payment-success case, a Done button reports
 * success to the listener and returns result code 100 with an isCloseSDK flag to the launching
 * activity. Back only finishes with the exit transition and sets no result.
 */
package com.mivivel.PayByQR.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.InvoiceStatusResponse;
import com.mivivel.PayByQR.model.LoyaltyListResponse;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoDetailActivity extends DIMOBaseActivity {


    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView headerTitle;
    private ImageView backButton, imageView;
    private TextView title;
    /**
     * Header model, filled either by Gson from the list JSON or field by field from the invoice
     * response.
     */
    private LoyaltyListResponse loyalty;

    /**
     * Raw extras are kept as fields because the pager adapter passes them on to every detail
     * fragment.
     */
    String fidelitizJson;
    private PayByQRSDKListener listener;
    String fidelitizJsonSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dimo_activity_promo_detail);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        listener = PayByQRSDK.getListener();

        headerTitle = (TextView) findViewById(R.id.header_bar_title);
        backButton = (ImageView) findViewById(R.id.header_bar_action_back);
        imageView = (ImageView) findViewById(R.id.activity_promo_detail_image);
        title = (TextView) findViewById(R.id.activity_promo_detail_title);

        tabLayout = (TabLayout) findViewById(R.id.activity_promo_detail_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.activity_promo_detail_viewPager);

        headerTitle.setText(getString(R.string.text_header_title_promo_detail));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fidelitizJson = getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.fidelitizJSON");
        fidelitizJsonSuccess = getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.fidelitizJSONSuccess");

        if (PayByQRProperties.isDebugMode())
            Log.d("SDK_LOG", "Loyalty Detail json 2:\n" + fidelitizJson);

        if (PayByQRProperties.isDebugMode())
            Log.d("SDK_LOG", "Loyalty Detail json success:\n" + fidelitizJsonSuccess);

        Gson gson = new Gson();

        if (fidelitizJson != null) {
            // Gson fills the fields it finds; key presence is then checked separately on the raw
            // JSON.
            loyalty = gson.fromJson(fidelitizJson, LoyaltyListResponse.class);
            try {
                JSONObject jsonObject = new JSONObject(fidelitizJson);
                // Gson cannot tell a missing key from false, so a missing isMaxRedeemDaily key is
                // treated as a daily limit, while a present key keeps the parsed value.
                if (!jsonObject.has("isMaxRedeemDaily")) loyalty.isMaxRedeemDaily=true;

            } catch (JSONException e) {
                // On a JSON error only the trace is printed, and loyalty keeps what Gson produced.
                e.printStackTrace();
            }
        } else {
            // Success path: builds the model by copying fidelitizInfo, with the program type fixed
            // to "POINTS" and couponValue stored as discountAmount.
            InvoiceStatusResponse invoiceStatusResponse = gson.fromJson(fidelitizJsonSuccess, InvoiceStatusResponse.class);
            loyalty = new LoyaltyListResponse();
            loyalty.loyaltyProgramType = "POINTS";
            loyalty.label = invoiceStatusResponse.fidelitizInfo.loyaltyProgramLabel;
            loyalty.logo = invoiceStatusResponse.fidelitizInfo.logo;

            loyalty.expenseType = invoiceStatusResponse.fidelitizInfo.expenseType;

            loyalty.amountPerPoint = invoiceStatusResponse.fidelitizInfo.amountPerPoint;
            loyalty.rewardType = invoiceStatusResponse.fidelitizInfo.rewardType;
            loyalty.discountAmount = invoiceStatusResponse.fidelitizInfo.couponValue;
            loyalty.pointPerExpense = invoiceStatusResponse.fidelitizInfo.pointPerExpense;
            loyalty.pointAmountForCoupon = invoiceStatusResponse.fidelitizInfo.pointAmountForCoupon;
            loyalty.startDate = invoiceStatusResponse.fidelitizInfo.startDate;
            loyalty.endDate = invoiceStatusResponse.fidelitizInfo.endDate;
            loyalty.maxRedeem = invoiceStatusResponse.fidelitizInfo.maxRedeem;

            loyalty.isMaxRedeemDaily = invoiceStatusResponse.fidelitizInfo.isMaxRedeemDaily;
            loyalty.membership = invoiceStatusResponse.fidelitizInfo.membership;
            loyalty.fidelitizInfo = null;

            //set up the done button
            TextView btnDone = (TextView) findViewById(R.id.header_bar_action_done);
            // The Done button appears only in the success case; the list case keeps only back.
            btnDone.setVisibility(View.VISIBLE);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Success is reported with status 0. In module 3 the SDK is always closed; in
                    // other modules the listener's return value decides.
                    boolean callbackSDKStatus = listener.callbackTransactionStatus(0, getString(R.string.text_payment_success));
                    if (PayByQRSDK.getModule() == 3) {
                        finishWithResult(true);
                    } else finishWithResult(callbackSDKStatus);
                }
            });
        }


        title.setText(loyalty.label);
        // A null logo shows the placeholder without any decoding.
        if (loyalty.logo == null) imageView.setImageResource(R.drawable.ic_promo_placeholder);
        else {
            // The logo is a list of numbers; each is masked to its low 8 bits and cast, e.g. 255
            // becomes byte -1 and 137 becomes -119.
            byte[] byte_merchant = new byte[loyalty.logo.size()];
            for (int i = 0; i < loyalty.logo.size(); i++)
                byte_merchant[i] = (byte) (loyalty.logo.get(i) & 0xff);
            try {
                ByteArrayInputStream imageStreamMerchant = new ByteArrayInputStream(byte_merchant);
                // decodeStream returns null for undecodable bytes; createScaledBitmap then throws,
                // and the catch falls back to the placeholder.
                Bitmap theMerchantImage = BitmapFactory.decodeStream(imageStreamMerchant);
                // Always scaled to 300 by 300 pixels, whatever the source aspect ratio.
                Bitmap scaledMerchantBitmap = Bitmap.createScaledBitmap(theMerchantImage, 300, 300, true);

                imageView.setImageBitmap(scaledMerchantBitmap);
            } catch (Exception e) {
                e.printStackTrace();

                imageView.setImageResource(R.drawable.ic_promo_placeholder);
            }
        }


        viewPager.setAdapter(new PromoDetailFragmentPagerAdapter(getSupportFragmentManager(), this));
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * A method will destroy the activity then return to the activity that launched it.
     *
     * @param isCloseSdk A value indicates if the entire SDK needs to be closed.
     */
    private void finishWithResult(boolean isCloseSdk) {
        // Code 100 and the isCloseSDK extra are what PromoActvity.onActivityResult checks.
        Intent data = new Intent();
        data.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSdk);
        setResult(100, data);
        finish();
    }

    @Override
    protected void onResume() {
        //update sdk context to property manager.
        PayByQRProperties.setSDKContext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Plays the exit transition and sets no result, so a launcher that acts only on code 100
        // does nothing.
        android.support.v4.app.ActivityCompat.finishAfterTransition(this);
    }

    public class PromoDetailFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Two pages, titled detail and outlet; the count must match the titles array.
         */
        final int pageCount = 2;
        private String[] titles = new String[]{getString(R.string.text_tab_title_detail), getString(R.string.text_tab_title_outlet)};
        private Context context;

        public PromoDetailFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Both pages get the same two JSON strings, one of them possibly null; only the
            // position differs.
            return PromoDetailFragment.newInstance(position, fidelitizJson, fidelitizJsonSuccess);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
