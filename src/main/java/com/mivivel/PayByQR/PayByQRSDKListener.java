/*
 * Called from the SDK screens, which fetch it through PayByQRSDK.getListener, so the host must
 * build PayByQRSDK before any screen runs.
 */
package com.mivivel.PayByQR;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mivivel.PayByQR.model.InvoiceModel;
import com.mivivel.PayByQR.model.LoyaltyModel;

/**
 * What the SDK asks of its host. The boolean callbacks answer whether the SDK closes after the
 * event.
 */
public interface PayByQRSDKListener {

    /** The EULA page shown before the first scan, or null to show none. */
    Fragment callbackShowEULA();

    void callbackEULAStateChanged(boolean isAccepted);

    /** The host hands the user's API key to the handler. */
    void callbackGenerateUserAPIKey(UserAPIKeyHandler handler);

    boolean callbackInvalidQRCode();

    /**
     * InvoiceDetailActivity calls it when the user goes back.
     */
    void callbackUserHasCancelTransaction();

    /** The host pays the invoice, then calls PayByQRSDK.notifyTransaction with the result. */
    void callbackPayInvoice(InvoiceModel invoice);

    /**
     * PaymentSuccessActivity and AlternateDialog call it; in module 3 the SDK closes whatever this
     * returns.
     */
    boolean callbackTransactionStatus(int code, String description);

    void callbackSDKClosed();

    void callbackLostConnection();

    boolean callbackUnknowError();

    void callbackAuthenticationError();

    /**
     * InvoiceDetailActivity forwards every result it receives here before it acts on that result.
     */
    void callbackActivityResult(int requestCode, int resultCode, Intent data);

    void callbackShowDialog(Context context, int code, String description, LoyaltyModel loyalty);
}
