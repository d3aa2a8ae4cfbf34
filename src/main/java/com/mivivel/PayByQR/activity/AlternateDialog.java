/*
 * Builds an AlertDialog from the values given to the constructor and reports the outcome when the
 * user presses OK. It asks the listener whether to close and posts the answer to the caller's
 * handler. That handler must handle message 300 and read the isCloseSDK extra from the message
 * data.
 */
package com.mivivel.PayByQR.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mivivel.PayByQR.PayByQRSDK;
import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.LoyaltyModel;
import com.mivivel.PayByQR.utils.DIMOUtils;

/**
 * The payment result as a dialog, in place of the result screens: code 0 is paid, with the points
 * it earned. OK reports the status to the listener and posts 300 to the handler with isCloseSDK
 * (the listener's answer; always in module 3). Detail opens the loyalty program.
 */
public class AlternateDialog extends DialogFragment {

    private final int code;
    private final String description;
    private final LoyaltyModel loyalty;
    private final String fidelitizJSONSuccess;
    private final Handler handler;

    public AlternateDialog(int code, String description, LoyaltyModel loyalty, String fidelitizJSONSuccess, Handler handler) {
        this.code = code;
        this.description = description;
        this.loyalty = loyalty;
        this.fidelitizJSONSuccess = fidelitizJSONSuccess;
        this.handler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = description;
        // Without loyalty data the message is the description alone; with it, a line follows
        // giving the points earned and the new balance.
        if (loyalty != null) {
            message += "\n" + getString(R.string.text_payment_success_point,
                    DIMOUtils.formatAmount(Integer.toString(loyalty.pointsGenerated)), DIMOUtils.formatAmount(Integer.toString(loyalty.pointsBalance)));
        }
        // Any code other than 0 gets the failure title.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(code == 0 ? R.string.text_payment_success : R.string.text_payment_failed)
                .setMessage(message)
                .setPositiveButton(R.string.alertdialog_posBtn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is asked only when the user presses OK.
                        boolean isCloseSDK = PayByQRSDK.getListener().callbackTransactionStatus(code, description);
                        Message msg = handler.obtainMessage(300);
                        // getData creates the bundle if the message has none; in module 3, an
                        // answer of false still sends true.
                        msg.getData().putBoolean("com.mivivel.PayByQR.intent.extra.isCloseSDK", PayByQRSDK.getModule() == 3 || isCloseSDK);
                        handler.sendMessage(msg);
                    }
                });
        // Without the loyalty JSON the dialog has no Detail button.
        if (fidelitizJSONSuccess != null) {
            builder.setNeutralButton(R.string.text_tab_title_detail, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Started from the host activity with request 0, so the result goes to that
                    // activity and not to this dialog.
                    getActivity().startActivityForResult(new Intent(getActivity(), PromoDetailActivity.class)
                            .putExtra("com.mivivel.PayByQR.intent.extra.fidelitizJSONSuccess", fidelitizJSONSuccess), 0);
                }
            });
        }
        return builder.create();
    }
}
