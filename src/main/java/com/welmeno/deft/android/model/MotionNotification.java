/*
 * Maps one motion notification to a row of the MotionNotification table in AppDatabase through
 * ReactiveAndroid, with the _id primary key and the timestamp, datetime and notification columns,
 * while the Model superclass handles storage.
 */
package com.welmeno.deft.android.model;

import com.welmeno.deft.android.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

@Table(database = AppDatabase.class, name = "MotionNotification")
public class MotionNotification extends Model {
    @PrimaryKey(name = "_id")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    @Column(name = "timestamp")
    public long timestamp;

    @Column(name = "datetime")
    public String notificationDateTime;

    @Column(name = "notification")
    public String notificationContent;

    /**
     * No-value constructor.
     */
    public MotionNotification() {
        super();
    }

    /**
     * Constructor
     */
    public MotionNotification(String notificationDateTime, String notificationContent, long timestamp) {
        super();
        this.notificationDateTime = notificationDateTime;
        this.notificationContent = notificationContent;
        this.timestamp = timestamp;
    }
}
