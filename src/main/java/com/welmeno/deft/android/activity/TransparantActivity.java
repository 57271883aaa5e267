/*
 * Displays the activity_transparant layout as its whole screen and adds no behaviour beyond the
 * standard activity setup.
 */
package com.welmeno.deft.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welmeno.deft.android.R;

public class TransparantActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparant);
    }
}
