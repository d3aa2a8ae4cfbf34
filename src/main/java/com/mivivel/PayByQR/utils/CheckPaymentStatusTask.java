/*
 * Fetches an invoice's status off the main thread, then on the main thread turns the answer into
 * one of two outcomes. If a Handler was supplied, it gets a message with what code 300; if not,
 * PaymentSuccessActivity is started from the given Activity. doInBackground makes only the
 * DIMOService call. onPostExecute parses the raw string and decides what to attach. Loyalty
 * details are attached only when the status is PAID or PAID_AND_CHECKED and the response carries
 * fidelitizInfo. Every other status, and any exception while parsing, still produces the same bare
 * message or launch.
 */
package com.mivivel.PayByQR.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.activity.PaymentSuccessActivity;
import com.mivivel.PayByQR.model.InvoiceStatusResponse;

public class CheckPaymentStatusTask extends AsyncTask<Void, Void, String> {

    /**
     * May be null; whether it is null alone decides between the message path and the activity
     * launch in every branch below.
     */
    private String invoiceId;
    private Activity activity;
    private Handler handler;

    /**
     * Only stores references; nothing runs until execute() is called. The activity serves both the
     * service calls and the start of the next screen.
     */
    public CheckPaymentStatusTask(Activity activity, String invoiceId, Handler handler) {
        this.invoiceId = invoiceId;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {
            // Runs on a worker thread; the returned string is passed unchanged to onPostExecute.
            return DIMOService.getInvoiceStatus(activity, invoiceId);
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            // Any exception from here on, including a null response or a null status, falls
            // through to the catch block's fallback.
            InvoiceStatusResponse responseData = DIMOService.parseJSONInvoiceStatus(activity, result);
            // Only these two exact, case-sensitive strings count as paid.
            if(responseData.status.equals("PAID") || responseData.status.equals("PAID_AND_CHECKED")){
                if(handler != null){
                    // obtainMessage takes a pooled Message, and getData() creates its Bundle on
                    // first use, so the extras below land in that bundle. The raw JSON goes along
                    // as well, so the receiver can read the full response.
                    Message msg = handler.obtainMessage(300);
                    if(responseData.fidelitizInfo != null){
                        InvoiceStatusResponse.FidelitizInfo fidelitizInfo = responseData.fidelitizInfo;

                        msg.getData().putBoolean("com.mivivel.PayByQR.intent.extra.isShowFidelitizInfo", true);
                        msg.getData().putString("com.mivivel.PayByQR.intent.extra.fidelitizJSONSuccess", responseData.rawJSON);
                        msg.getData().putString("com.mivivel.PayByQR.intent.extra.fidelitizTitle", fidelitizInfo.loyaltyProgramLabel);
                        msg.getData().putString("com.mivivel.PayByQR.intent.extra.fidelitizType", fidelitizInfo.rewardType);

                        msg.getData().putInt("com.mivivel.PayByQR.intent.extra.fidelitizPointBalance", fidelitizInfo.pointsBalance);
                        msg.getData().putInt("com.mivivel.PayByQR.intent.extra.fidelitizPointGenerated", fidelitizInfo.pointsGenerated);
                        msg.getData().putInt("com.mivivel.PayByQR.intent.extra.fidelitizPointForCoupon", fidelitizInfo.pointAmountForCoupon);

                        msg.getData().putInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponBalance", fidelitizInfo.couponsBalance);
                        msg.getData().putInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponGenerated", fidelitizInfo.couponsGenerated);
                        msg.getData().putInt("com.mivivel.PayByQR.intent.extra.fidelitizCouponValue", fidelitizInfo.couponValue);

                    }
                    handler.sendMessage(msg);
                }else{
                    Intent successPaymentIntent;
                    successPaymentIntent = new Intent(activity, PaymentSuccessActivity.class);
                    // Carries the same loyalty values as intent extras instead of bundle entries,
                    // but no title extra is put on this path.
                    if(responseData.fidelitizInfo != null){
                        InvoiceStatusResponse.FidelitizInfo fidelitizInfo = responseData.fidelitizInfo;

                        successPaymentIntent.putExtra("com.mivivel.PayByQR.intent.extra.isShowFidelitizInfo", true);
                        successPaymentIntent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizJSONSuccess", responseData.rawJSON);
                        successPaymentIntent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizType", fidelitizInfo.rewardType);

                        successPaymentIntent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizPointBalance", fidelitizInfo.pointsBalance);
                        successPaymentIntent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizPointGenerated", fidelitizInfo.pointsGenerated);
                        successPaymentIntent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizPointForCoupon", fidelitizInfo.pointAmountForCoupon);

                        successPaymentIntent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizCouponBalance", fidelitizInfo.couponsBalance);
                        successPaymentIntent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizCouponGenerated", fidelitizInfo.couponsGenerated);
                        successPaymentIntent.putExtra("com.mivivel.PayByQR.intent.extra.fidelitizCouponValue", fidelitizInfo.couponValue);

                    }
                    // Started for result with request code 0, so the outcome returns to the
                    // activity's onActivityResult. The transition override follows right after the
                    // start call so that the bottom-slide animation applies to this launch.
                    activity.startActivityForResult(successPaymentIntent, 0);
                    activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
                }
            } else {
                // Unpaid statuses reach the receiver in the same form as paid ones, only without
                // loyalty extras, so the message by itself does not tell the two apart.
                if(handler != null){
                    Message msg = handler.obtainMessage(300);
                    handler.sendMessage(msg);
                }else{
                    Intent successPaymentIntent;
                    successPaymentIntent = new Intent(activity, PaymentSuccessActivity.class);

                    activity.startActivityForResult(successPaymentIntent, 0);
                    activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
                }
            }
        }catch(Exception e){
            // Fallback for any failure above: the same bare message or launch, so the caller still
            // hears back when the response can't be parsed.
            if(handler != null){
                Message msg = handler.obtainMessage(300);
                handler.sendMessage(msg);
            }else{
                Intent successPaymentIntent;
                successPaymentIntent = new Intent(activity, PaymentSuccessActivity.class);
                activity.startActivityForResult(successPaymentIntent, 0);
                activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.fade_out);
            }
        }

    }
}
