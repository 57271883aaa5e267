/*
 * A test screen where a button opens a custom colour picker that starts at black and includes an
 * alpha slider, then reports the colour picked. This activity is the picker's listener, so the
 * result comes back through onColorSelected: it shows a toast with the colour in hex and logs the
 * red, green and blue channels. A dismissal only writes a log entry.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;

import com.welmeno.deft.android.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class ColorPlateActivity extends AppCompatActivity implements ColorPickerDialogListener {

    Button btn;
    Context context;
    private String TAG = ColorPlateActivity.class.getSimpleName();
    /**
     * Passed to the builder and checked in onColorSelected, so only this dialog's result triggers
     * the toast.
     */
    private static final int DIALOG_ID = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_plate);

        context=ColorPlateActivity.this;

        btn=findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerDialog();
            }
        });


    }
    private void showColorPickerDialog() {
        // Custom type with presets turned off opens straight on the free picker; this activity
        // implements the listener that receives the result.
        ColorPickerDialog.newBuilder()
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false)
                .setDialogId(DIALOG_ID)
                .setColor(Color.BLACK)
                .setShowAlphaSlider(true)
                .show(this);
    }
    /**
     * Each channel is 0 to 255; 0xFF336699 logs red 51, green 102, blue 153, and alpha is not
     * logged.
     */
    private void logColorChannels(String value,int color){
        int green =  Color.green(color);
        int red =  Color.red(color);
        int blue =  Color.blue(color);
        Log.d(TAG, "red : "+red +" green : " +green + " : blue"+blue);
    }

    @Override
    public void onColorSelected(int dialogId, @ColorInt int color) {
        Log.d(TAG, "onColorSelected() called with: dialogId = [" + dialogId + "], color = [" + color + "]");

        if(dialogId == DIALOG_ID) {
            // The hex text includes alpha and drops leading zeros, so opaque red shows as
            // "ffff0000" and fully transparent black as "0".
            Toast.makeText(this, "Selected Color: #" + Integer.toHexString(color), Toast.LENGTH_SHORT).show();
        }
        logColorChannels(""+Integer.toHexString(color),color);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        Log.d(TAG, "onDialogDismissed() called with: dialogId = [" + dialogId + "]");

    }
}
