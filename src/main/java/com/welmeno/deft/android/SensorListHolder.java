/*
 * Holds the views of one sensor row. Each view is looked up once, when the holder is created from
 * the inflated item view, so code that binds the row can reuse these fields instead of searching
 * the layout on every bind. The fields are public and are set only in this constructor. An id that
 * is missing from the layout leaves its field null.
 */
package com.welmeno.deft.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of one Wifinity smart sensor in UserSensorActivity (layout sensor_list_item).
 */
public class SensorListHolder extends RecyclerView.ViewHolder {
    /**
     * Image views for status icons and row buttons, for the binding code to set images and click
     * handlers on.
     */
    public ImageView connIV, lightStatusIV, sirenStatusIV, sEnableBtn, notificationIV, dots_iv, settingIV, syncIV;
    /**
     * Title and value text views; each title view sits next to its value view (motion, light
     * intensity, temperature).
     */
    public TextView sNameTV, lastMotionTitleTV, lightIntensityTitleTV, tempTitleTV, tempTV, lastMotionTV, lightIntenSityTV;

    public SensorListHolder(@NonNull View itemView) {
        super(itemView);
        connIV = itemView.findViewById(R.id.conn_iv);
        lightStatusIV = itemView.findViewById(R.id.light_status_iv);
        sirenStatusIV = itemView.findViewById(R.id.siren_status_iv);
        sEnableBtn = itemView.findViewById(R.id.s_enable_btn);
        notificationIV = itemView.findViewById(R.id.notification_iv);
        dots_iv = itemView.findViewById(R.id.dots_iv);
        settingIV = itemView.findViewById(R.id.setting_iv);
        syncIV = itemView.findViewById(R.id.sync_iv);
        sNameTV = itemView.findViewById(R.id.s_name_tv);
        lastMotionTitleTV = itemView.findViewById(R.id.last_motion_title_tv);
        lightIntensityTitleTV = itemView.findViewById(R.id.light_intensity_title_tv);
        tempTitleTV = itemView.findViewById(R.id.temp_title_tv);
        tempTV = itemView.findViewById(R.id.temp_tv);
        lastMotionTV = itemView.findViewById(R.id.last_motion_tv);
        lightIntenSityTV = itemView.findViewById(R.id.light_intensity_tv);
    }
}
