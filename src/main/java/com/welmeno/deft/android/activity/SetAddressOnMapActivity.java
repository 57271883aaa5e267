/*
 * Shows a map centred on a passed-in or default location and lets the user pan it to pick a point.
 * Each time the camera comes to rest, the centre is reverse-geocoded on a worker thread and the
 * result is written back on the UI thread, storing the point and enabling the save button. Saving
 * packs the latest point and displayed address into a Bundle and starts AddGeoFensing with it.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SetAddressOnMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private String TAG = SetAddressOnMapActivity.class.getSimpleName();
    private GoogleMap gMap;
    private SupportMapFragment mapFragment;
    private TextView addressTv;
    private Button saveBtn;
    /**
     * Initial centre from the intent, replaced by a fixed default in onMapReady when absent.
     */
    private LatLng latLng;
    /**
     * Set only after a camera-idle lookup finishes; until then it is null.
     */
    private LatLng cameraSelectedLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_address_on_map);

        initComponent();

        Intent intent = getIntent();
        if (intent != null) {
            latLng = intent.getParcelableExtra("latlng");
        }

        // onMapReady runs once the map is loaded, by which time latLng has already been read from
        // the intent.
        mapFragment.getMapAsync(SetAddressOnMapActivity.this);
    }

    private void initComponent() {
        addressTv = (TextView) findViewById(R.id.location_tv);
        saveBtn = (Button) findViewById(R.id.save_btn);
        mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultToIntent();
            }
        });
    }

    private void setResultToIntent() {
        try {
            Intent intent = new Intent(SetAddressOnMapActivity.this, AddGeoFensing.class);
            Bundle addLatLongBundle = new Bundle();
            // If no idle lookup has finished yet, cameraSelectedLatLng is null and this throws;
            // the catch below turns it into a toast instead of starting the activity.
            addLatLongBundle.putDouble("" + Constant.MAP_SET_LATITUDE, cameraSelectedLatLng.latitude);
            addLatLongBundle.putDouble("" + Constant.MAP_SET_LONGITUDE, cameraSelectedLatLng.longitude);
            addLatLongBundle.putString("" + Constant.MAP_SET_ADDRESS, addressTv.getText().toString());
            intent.putExtra("" + Constant.MAP_ADDRESS_SELECTION, addLatLongBundle);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        if (latLng == null)
            latLng = new LatLng(18.566223000000004, 73.81207500000001);
        // Jumps to zoom 18 without animation, then queues a zoom-in, a two-second zoom to level
        // 10, and finally an animation to the same target at zoom 18 with bearing 90 and tilt 30.
        gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        gMap.animateCamera(CameraUpdateFactory.zoomIn());
        gMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);


        final CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(18)
                .bearing(90)
                .tilt(30)
                .build();
        gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        gMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The camera target is read on the main thread before the worker starts, since the
                // map object is used from the UI thread.
                final LatLng target = gMap.getCameraPosition().target;
                // The geocoder may block on the network, so the lookup runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String address = getAddressFromLatLong(target.latitude, target.longitude);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Point, text and button are updated together on the UI thread so
                                // the saved point always matches the address shown.
                                cameraSelectedLatLng = target;
                                addressTv.setText("" + address);
                                saveBtn.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private String getAddressFromLatLong(double latitude, double longitude) {
        List<Address> addressList = null;
        String address = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // At most one result is requested; an IOException is only logged and leaves
            // addressList null.
            addressList = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no usable result the method returns the empty string, so the address text is
        // cleared but saving is still enabled.
        if (addressList != null && addressList.size() > 0 && addressList.get(0) != null) {
            address = addressList.get(0).getAddressLine(0);
            String locality = addressList.get(0).getLocality();
            String state = addressList.get(0).getAdminArea();
            String country = addressList.get(0).getCountryName();
            String postalCode = addressList.get(0).getPostalCode();
            String placeName = addressList.get(0).getFeatureName();
        }
        return address;
    }
}
