/*
 * Carries an SDK error as a numeric code, a message and a detail text; the message is also passed
 * to Exception, so getMessage returns the same text as getErrorMessage.
 */
package com.mivivel.PayByQR;

/** An SDK error: code 11 is no connection, 14 a reply that cannot be read. */
public class PayByQRException extends Exception {

    private final int errorCode;
    private final String errorMessage;
    private final String errorDetail;

    public PayByQRException(int errorCode, String errorMessage, String errorDetail) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
