/*
 * Shows the user manual screen, with a toolbar back arrow and a text view that calls a fixed
 * support number. On API 23 and above, a tap checks CALL_PHONE: if it is held, the number opens
 * with ACTION_VIEW; otherwise the permission is requested. onRequestPermissionsResult then opens
 * the dialer with ACTION_DIAL whether or not it was granted. Below API 23 the tap goes straight to
 * the dialer.
 */
package com.welmeno.deft.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.user.CommonMethods;

public class HelpActivity extends AppCompatActivity {

    TextView helpTv;
    private Context context;
    /**
     * Request code for the CALL_PHONE request; onRequestPermissionsResult must compare against the
     * same value.
     */
    private int CALL_PHONE_PERMISSION_CODE = 23;

    public static final String ABOUT_FILE = "usermanual.pdf";

    String pdfName;
    Integer pageNumber = 1;

    @Nullable
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_manual);

        // Any exception during setup is swallowed silently, leaving later steps, such as the
        // toolbar, unset.
        try {
            context = this;
            helpTv = (TextView) findViewById(R.id.call);

            helpTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runtime permission checks apply only from API 23 on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isPhoneCallAllowed()) {// checking the CALL PHONE permission
                            Toast.makeText(context, "You already have the permission", Toast.LENGTH_LONG).show();
                            //jump to your action
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // ACTION_VIEW on a tel: URI lets the system pick a handler for the
                            // number.
                            intent.setData(Uri.parse("tel:" + "5550100123"));
                            startActivity(intent);

                        } else {
                            requestCallPhonePermission();
                        }
                    } else {
                        //jump to ur action bellow Marshmallow API 23
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only fills in the number in the dialer, so it needs no call
                        // permission.
                        intent.setData(Uri.parse("tel:" + "5550100123"));
                        startActivity(intent);
                    }
                }
            });

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView titleTV = findViewById(R.id.title_tv);
            titleTV.setText(CommonMethods.convertToFirstCapital("Help  "));
            setSupportActionBar(toolbar);
            // The toolbar layout's save button has no use on this screen.
            findViewById(R.id.save_tv).setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(" Help ");
            Drawable backIco = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(backIco);
        } catch (Exception e) {

        }

    }

    private boolean isPhoneCallAllowed() {
        // The result is computed against the activity context set in onCreate.
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    //Requesting permission
    private void requestCallPhonePermission() {
        // When this is true, a toast explains the reason, but the request below is still made in
        // either case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            //If the user has denied the permission previously your code will come to this block
            //Here you can explain why you need this permission
            //Explain here why you need this permission
            Toast.makeText(context, "CALL PHONE allows us to make a call. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Checking the request code of our request
        if (requestCode == CALL_PHONE_PERMISSION_CODE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(context, "Permission granted now you can make a call", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "5550100123"));
                startActivity(intent);
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(context, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                // The dialer opens on denial too, because ACTION_DIAL needs no permission.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + "5550100123"));
                startActivity(intent);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item counts as handled; only the home arrow leads back.
        return true;
    }


}
