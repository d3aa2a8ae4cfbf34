/*
 * Runs the payment poll on its own thread and reports back through the caller's Handler. The
 * caller creates it, calls start, and may call stopPolling at any time. The volatile running flag
 * is the only state shared between the two threads, and it guarantees at most one message.
 */
package com.mivivel.PayByQR.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mivivel.PayByQR.R;
import com.mivivel.PayByQR.model.InvoiceStatusResponse;

/**
 * Asks the SDK server for the invoice's status every 5 seconds until it is paid, for 2 minutes at
 * most. Paid: CheckPaymentStatusTask reads it once more and posts 300 with the loyalty data. No
 * connection or an unreadable reply posts 301, the time running out 302, each with an errorDetail.
 * Nothing is posted after stopPolling.
 */
public class CheckPaymentThread extends Thread {

    private static final long INTERVAL = 5000;
    private static final long TIMEOUT = 120000;

    private final Activity activity;
    private final String invoiceId;
    private final Handler handler;
    private volatile boolean running;

    public CheckPaymentThread(Activity activity, String invoiceId, Handler handler) {
        this.activity = activity;
        this.invoiceId = invoiceId;
        this.handler = handler;
    }

    @Override
    public synchronized void start() {
        // Set before the thread starts, so run's first check sees true. A thread that was created
        // but never started reports isPollingRun false.
        running = true;
        super.start();
    }

    @Override
    public void run() {
        // Each pass waits first and then asks, giving at most 120000 / 5000 = 24 requests, the
        // first after 5 s. Request time is not counted, so the real limit is longer than 2
        // minutes.
        for (long waited = 0; waited < TIMEOUT; waited += INTERVAL) {
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                // stopPolling interrupts the sleep. Returning here posts nothing.
                return;
            }
            String reply = running ? DIMOService.getInvoiceStatus(activity, invoiceId) : null;
            // Checked again after the request, because stopPolling may have been called while the
            // request was in flight.
            if (!running) {
                return;
            }
            if (reply == null) {
                finish(301, activity.getString(R.string.error_connection_message) + " " + activity.getString(R.string.error_connection_detail));
                return;
            }
            InvoiceStatusResponse status;
            try {
                status = DIMOService.parseJSONInvoiceStatus(activity, reply);
            } catch (RuntimeException e) {
                finish(301, activity.getString(R.string.error_JSON_parser));
                return;
            }
            if ("PAID".equals(status.status) || "PAID_AND_CHECKED".equals(status.status)) {
                // Cleared so that finish and isPollingRun treat polling as over. The task started
                // on the UI thread, not this thread, posts the final result.
                running = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new CheckPaymentStatusTask(activity, invoiceId, handler).execute();
                    }
                });
                return;
            }
        }
        finish(302, activity.getString(R.string.text_payment_timeout));
    }

    private void finish(int what, String errorDetail) {
        // Only the first call while still running sends a message. Any call after stopPolling or
        // after success sends nothing.
        if (running) {
            running = false;
            Message msg = handler.obtainMessage(what);
            // The detail goes in the message's Bundle under the errorDetail key.
            msg.getData().putString("com.mivivel.PayByQR.intent.extra.errorDetail", errorDetail);
            handler.sendMessage(msg);
        }
    }

    public void stopPolling() {
        running = false;
        interrupt();
    }

    public boolean isPollingRun() {
        return running;
    }
}
