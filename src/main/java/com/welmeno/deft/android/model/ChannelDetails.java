/*
 * Holds a channel's name and number as read from the database; the empty constructor lets Firebase
 * build instances.
 */
package com.welmeno.deft.android.model;

/** A channel of a set-top-box brand: channelList/<brand>/<id>. */
public class ChannelDetails {
    private String channelName;
    private String channelNumber;

    public ChannelDetails() {
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelNumber() {
        return channelNumber;
    }
}
