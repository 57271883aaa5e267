/*
 * Persists one informational notification as a row of the InformationNotification table, keeping
 * the date-time text, the message and a numeric timestamp.
 */
package com.welmeno.deft.android.model;

import com.welmeno.deft.android.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

@Table(database = AppDatabase.class, name = "InformationNotification")
public class InformationNotification extends Model {

    @PrimaryKey(name = "_id")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Column names are datetime and notification, not the Java field names, and they match those
     * of the other notification tables.
     */
    @com.reactiveandroid.annotation.Column(name = "datetime")
    public String notificationDateTime;

    @com.reactiveandroid.annotation.Column(name = "notification")
    public String notificationContent;

    /**
     * Primitive long, so an unset value is 0 rather than null.
     */
    @Column(name = "timestamp")
    public long timestamp;

    public InformationNotification() {
    }

    public InformationNotification(String notificationDateTime, String notificationContent, long timestamp) {
        this.notificationDateTime = notificationDateTime;
        this.notificationContent = notificationContent;
        this.timestamp = timestamp;
    }
}
