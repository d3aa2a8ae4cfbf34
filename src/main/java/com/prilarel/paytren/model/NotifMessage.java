/*
 * Inbox entry filled entirely by the constructor; read is the only field that can change
 * afterwards, through setRead.
 */
package com.prilarel.paytren.model;

/** A notification message of the member's inbox. */
public class NotifMessage {

    String id, subject, message, dateSent, idRef, idSender;
    /**
     * type, idRef, idSender and img have no getters, so only package code reads them.
     */
    int type;
    boolean read;
    String img;

    public NotifMessage(
            String id, String subject, String message, String dateSent, String idRef, String idSender,
            int type, boolean read, String img) {
        this.id = id;
        this.subject = subject;
        this.message = message;
        this.dateSent = dateSent;
        this.idRef = idRef;
        this.idSender = idSender;
        this.type = type;
        this.read = read;
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getDateSent() {
        return dateSent;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Changes only this object's flag; nothing here tells the server that the message was read.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
