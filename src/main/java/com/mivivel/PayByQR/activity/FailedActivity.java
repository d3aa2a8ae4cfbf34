/*
 * Shows an error screen whose header, detail text and icon come from intent extras. On OK or back,
 * the request code becomes a call on the SDK listener, and the activity finishes with result code
 * 100 and an isCloseSDK extra. That flag is usually the listener's return value, but some codes
 * force it true when PayByQRSDK.getModule() is 2 or 3, and some skip the listener. While started,
 * a local "closeSDK" broadcast finishes the screen with isCloseSDK true.
 */
package com.mivivel.PayByQR.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.PayByQR.PayByQRProperties;
import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.PayByQRSDKListener;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.view.DIMOButton;

public class FailedActivity extends DIMOBaseActivity {

    private ImageView icon;
    private TextView headerText;
    private TextView detailText;
    private DIMOButton okButton;
    private RelativeLayout errorDetailBlock;
    private String errorHeader;
    private String errorDetail;
    /**
     * Defaults to 0 when the extra is missing, and handleRequestCode treats 0 like an unknown
     * error.
     */
    private int requestCode;
    private PayByQRSDKListener listener;

    /**
     * Registered only between onStart and onStop, so a close broadcast sent while the activity is
     * stopped is not received.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishWithResult(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dimo_activity_failed);

        listener = PayByQRSDK.getListener();
        icon = (ImageView) findViewById(R.id.activity_failed_icon);
        headerText = (TextView) findViewById(R.id.activity_failed_text_header);
        detailText = (TextView) findViewById(R.id.activity_failed_text_error_detail);
        errorDetailBlock = (RelativeLayout) findViewById(R.id.activity_failed_error_detail_block);
        okButton = (DIMOButton) findViewById(R.id.activity_failed_btn_OK);

        errorHeader = getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.errorHeader");
        errorDetail = getIntent().getStringExtra("com.mivivel.PayByQR.intent.extra.errorDetail");

        // A missing header keeps the layout's default header text.
        if (errorHeader != null) {
            headerText.setText(errorHeader);
        }

        // The whole detail block is hidden when no detail is given.
        if (errorDetail != null) {
            detailText.setText(errorDetail);
            errorDetailBlock.setVisibility(View.VISIBLE);
        } else {
            errorDetailBlock.setVisibility(View.GONE);
        }

        requestCode = getIntent().getIntExtra("com.mivivel.PayByQR.intent.extra.requestCode", 0);
        // 200 shows a question mark, 203, 205 and 206 an exclamation, and 207 the failed icon;
        // other codes keep the layout's icon.
        if (200 == requestCode) {
            icon.setImageResource(R.drawable.ic_question);
        } else if (203 == requestCode ||
                205 == requestCode ||
                206 == requestCode) {
            icon.setImageResource(R.drawable.ic_exclamation);
        } else if (207 == requestCode) {
            icon.setImageResource(R.drawable.ic_failed);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRequestCode(requestCode);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.mivivel.PayByQR.closeSDK"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    @Override
    protected void onResume() {
        // Makes this activity the SDK context each time it comes back to the foreground.
        PayByQRProperties.setSDKContext(this);
        super.onResume();
    }

    private void finishWithResult(boolean isCloseSDK){
        Intent result = new Intent();
        result.putExtra("com.mivivel.PayByQR.intent.extra.isCloseSDK", isCloseSDK);
        // Result code 100 is the same for every outcome; the caller decides using the isCloseSDK
        // extra.
        setResult(100, result);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // handleRequestCode already notifies the listener and calls finish before
        // super.onBackPressed runs.
        handleRequestCode(requestCode);
        super.onBackPressed();
    }

    // Notifies the SDK listener for the given request code, then finishes with whether the SDK should close.
    private void handleRequestCode(int requestCode){
        // Each 200-range code shares a branch with a two-digit code. Code 0 is handled like the
        // final else: it reports an unknown error and closes regardless of the listener's answer
        // when the module is 2 or 3.
        if (0 == requestCode) {
            boolean isCloseSDK = listener.callbackUnknowError();
            if (PayByQRSDK.getModule() == 3 ||
                    PayByQRSDK.getModule() == 2) {
                finishWithResult(true);
            } else {
                finishWithResult(isCloseSDK);
            }
        } else if (200 == requestCode ||
                13 == requestCode) {
            boolean isCloseSDK = listener.callbackInvalidQRCode();
            finishWithResult(isCloseSDK);
        } else if (201 == requestCode ||
                11 == requestCode) {
            // 201 and 11 finish without notifying the listener and keep the SDK open; 207 and 209
            // below do the same.
            finishWithResult(false);
        } else if (203 == requestCode ||
                14 == requestCode) {
            boolean isCloseSDK = listener.callbackUnknowError();
            if (PayByQRSDK.getModule() == 3 ||
                    PayByQRSDK.getModule() == 2) {
                finishWithResult(true);
            } else {
                finishWithResult(isCloseSDK);
            }
        } else if (205 == requestCode ||
                15 == requestCode) {
            // Both 205 and 15 are reported to the listener as status 15, with errorDetail from the
            // intent, which may be null.
            boolean isCloseSDK = listener.callbackTransactionStatus(
                    15, errorDetail);
            if (PayByQRSDK.getModule() != 3 &&
                    PayByQRSDK.getModule() != 2) {
                finishWithResult(isCloseSDK);
            } else {
                finishWithResult(true);
            }
        } else if (202 == requestCode ||
                12 == requestCode) {
            boolean isCloseSDK = listener.callbackTransactionStatus(
                    12, errorDetail);
            // Here only module 3 forces a close; with module 2 the listener decides. For example,
            // module 2 with the listener returning false gives isCloseSDK false.
            if (PayByQRSDK.getModule() == 3) {
                finishWithResult(true);
            } else {
                finishWithResult(isCloseSDK);
            }
        } else if (206 == requestCode ||
                16 == requestCode) {
            // The listener's return value is not used, so an authentication error always closes
            // the SDK.
            listener.callbackAuthenticationError();
            finishWithResult(true);
        } else if (207 == requestCode) {
            finishWithResult(false);
        } else if (209 == requestCode) {
            finishWithResult(false);
        } else {
            boolean isCloseSDK = listener.callbackUnknowError();
            if (PayByQRSDK.getModule() == 3 ||
                    PayByQRSDK.getModule() == 2) {
                finishWithResult(true);
            } else {
                finishWithResult(isCloseSDK);
            }
        }
    }
}
