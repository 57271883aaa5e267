/*
 * Scans a QR code with the back camera and returns the decoded text to the calling screen as the
 * "QRCodeDetails" extra with RESULT_OK. onCreate checks the camera permission, sets up the toolbar
 * and surface view, then either builds the reader at once or asks for the permission under request
 * code 100. A grant restarts the activity so that onCreate runs again with the permission held.
 * The lifecycle methods start the camera on resume and release it on pause. Both a detection and a
 * back press return a result, and the back press reuses whatever text was last shown.
 */
package com.welmeno.deft.android.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.RPResultListener;
import com.welmeno.deft.android.RuntimePermissionUtil;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

public class ReaderActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;

    boolean hasCameraPermission = false;
    private static final String cameraPerm = Manifest.permission.CAMERA;
    private SurfaceView mySurfaceView;
    private QREader qrEader;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        try {
            // The flag is read only here, so onPause and onResume see the value from creation
            // until a restart.
            hasCameraPermission = RuntimePermissionUtil.checkPermissonGranted(this, cameraPerm);
            text = (TextView) findViewById(R.id.code_info);

            toolbarSettup();

            // Setup SurfaceView
            mySurfaceView = (SurfaceView) findViewById(R.id.camera_view);

            // Init QREader
            if (hasCameraPermission) {
                setupQREader();
            } else {
                // The answer arrives in onRequestPermissionsResult, which matches on this same
                // code 100.
                RuntimePermissionUtil.requestPermission(ReaderActivity.this, cameraPerm, 100);
            }
        } catch (Exception ex) {
            Log.d("", ex.getMessage() + "");
        }
    }

    /**
     * Clears the backgrounds of the two containers, hides the save view, and shows a back arrow
     * tinted black17 with SRC_ATOP, so only the arrow's own pixels take the colour.
     */
    private void toolbarSettup() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        toolbarTitle.setText(" QR code scanner ");
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);

        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Starting a fresh instance and finishing this one reruns onCreate, so the permission check
     * and reader setup happen again.
     */
    void restartActivity() {
        Intent intent = new Intent(ReaderActivity.this, ReaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    void setupQREader() {
        try {
            // The reader's height and width are read from the surface view at the moment this
            // runs.
            qrEader = new QREader.Builder(this, mySurfaceView, new QRDataListener() {
                @Override
                public void onDetected(final String data) {
                    Log.d("QREader", "Value : " + data);
                    Intent intent = getIntent();
                    // Whitespace-only text is stored as an empty string, and any other value is
                    // passed unchanged. Because the launching intent is reused, the caller's own
                    // extras travel back with the result.
                    intent.putExtra("QRCodeDetails", data.trim().isEmpty() && data != null ? "" : data);
                    ReaderActivity.this.setResult(RESULT_OK, intent);
                    finish();

                    // View.post queues the update on the UI thread.
                    text.post(new Runnable() {
                        @Override
                        public void run() {
                            text.setText(data);
                        }
                    });

                }
            }).facing(QREader.BACK_CAM)
                    .enableAutofocus(true)
                    .height(mySurfaceView.getHeight())
                    .width(mySurfaceView.getWidth())
                    .build();
        } catch (Exception e) {
            Log.d("", e.getMessage() + "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hasCameraPermission)
            qrEader.releaseAndCleanup();

        if (qrEader != null && qrEader.isCameraRunning()) {
            qrEader.stop();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a reader that exists and is not already running is started. With the permission
        // held, it is then also initialised against the surface view.
        if (qrEader != null && !qrEader.isCameraRunning()) {
            qrEader.start();
        }

        if (hasCameraPermission) {
            if (qrEader != null)
                qrEader.initAndStart(mySurfaceView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100:
                RuntimePermissionUtil.onRequestPermissionsResult(grantResults, new RPResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        // The permission is rechecked with the system before restarting, so a
                        // reported grant causes no restart unless the permission is actually held.
                        if (RuntimePermissionUtil.checkPermissonGranted(ReaderActivity.this, cameraPerm))
                            restartActivity();
                    }

                    @Override
                    public void onPermissionDenied() {
                        // A denial only logs, and the activity stays open without a reader.
                        Log.d("", "NOT GRanted");
                    }
                });
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // Sends back the text last shown in code_info, or an empty string if that text is only
        // whitespace, so leaving by back still gives the caller RESULT_OK.
        intent.putExtra("QRCodeDetails", text.getText().toString().trim().isEmpty() && text != null ? "" : text.getText().toString());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
