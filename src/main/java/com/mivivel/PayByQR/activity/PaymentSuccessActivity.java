/*
 * Shows a successful payment and, when the caller asks for it, the loyalty points and coupons it
 * earned. OK and back both go through onBackPressed, which asks the listener whether to close and
 * returns result 100 with isCloseSDK. A close request skips the listener.
 */
package com.mivivel.PayByQR.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.utils.DIMOUtils;

/**
 * The payment went through: shows the loyalty points (and coupons) it earned, if any; a tap on
 * them opens the program. OK or back reports status 0 to the listener and returns result 100.
 */
public class PaymentSuccessActivity extends SDKScreenActivity {

    private static final String EXTRA = "com.mivivel.PayByQR.intent.extra.";

    @Override
    protected void onCloseSDK() {
        // Closes without calling the listener and sets isCloseSDK to true.
        finishWithResult(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dimo_activity_payment_success);
        final Intent intent = getIntent();
        TextView loyaltyText = (TextView) findViewById(R.id.activity_payment_success_loyalty);
        // The loyalty line stays hidden unless this extra is true; missing point counts show as 0.
        if (intent.getBooleanExtra(EXTRA + "isShowFidelitizInfo", false)) {
            String text = getString(R.string.text_payment_success_point,
                    DIMOUtils.formatAmount(Integer.toString(intent.getIntExtra(EXTRA + "fidelitizPointGenerated", 0))),
                    DIMOUtils.formatAmount(Integer.toString(intent.getIntExtra(EXTRA + "fidelitizPointBalance", 0))));
            // The coupon line is added only when at least one coupon was earned.
            if (intent.getIntExtra(EXTRA + "fidelitizCouponGenerated", 0) > 0) {
                text += "\n" + getString(R.string.text_payment_success_coupon, Integer.toString(intent.getIntExtra(EXTRA + "fidelitizCouponGenerated", 0)));
            }
            loyaltyText.setText(text);
            loyaltyText.setVisibility(View.VISIBLE);
            loyaltyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loyalty JSON is passed on as received and may be null.
                    startActivityForResult(new Intent(PaymentSuccessActivity.this, PromoDetailActivity.class)
                            .putExtra(EXTRA + "fidelitizJSONSuccess", intent.getStringExtra(EXTRA + "fidelitizJSONSuccess")), 0);
                }
            });
        }
        findViewById(R.id.activity_payment_success_btn_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        boolean isCloseSDK = PayByQRSDK.getListener().callbackTransactionStatus(0, getString(R.string.text_payment_success));
        // Module 3 always closes: an answer of false there still sends true.
        finishWithResult(PayByQRSDK.getModule() == 3 || isCloseSDK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == resultCode) {
            // A 100 from the program screen ends this screen too and passes that screen's data on
            // unchanged, without asking the listener.
            setResult(100, data);
            finish();
        }
    }

    private void finishWithResult(boolean isCloseSDK) {
        setResult(100, new Intent().putExtra(EXTRA + "isCloseSDK", isCloseSDK));
        finish();
    }
}
