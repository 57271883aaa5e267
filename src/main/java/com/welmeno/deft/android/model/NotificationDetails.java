package com.welmeno.deft.android.model;

/**
 * One record of the notification log server, as listed by TabFragment.
 */
public class NotificationDetails {
    private String notificationMessage;

    public NotificationDetails() {
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }
}
