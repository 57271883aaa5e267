/*
 * Looks up the typed address when the search button is pressed and lists up to five matches.
 * search checks the text, geocodes on a new background thread, and then hands the results back to
 * the UI thread. There addressList and the adapter rows are replaced together. The item click
 * depends on that pairing, because it uses the row position as an index into addressList.
 */
package com.welmeno.deft.android;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.welmeno.deft.android.activity.SetAddressOnMapActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Address search for a new geofence (opened by AddGeoFensing). The typed text is looked up with
 * Android's Geocoder, as SetAddressOnMapActivity does for the reverse lookup; picking a result
 * opens SetAddressOnMapActivity centred on it (extra "latlng"), which returns the final place to
 * AddGeoFensing.
 */
public class SearchAddressActivity extends AppCompatActivity {
    private String TAG = SearchAddressActivity.class.getSimpleName();
    private EditText searchET;
    private ArrayAdapter<String> adapter;
    /**
     * Kept parallel to the adapter: row i shows addressList entry i.
     */
    private List<Address> addressList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        setTitle("Search address");
        searchET = findViewById(R.id.search_address_et);
        ListView listView = findViewById(R.id.search_address_lv);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        findViewById(R.id.search_address_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so a query of only spaces counts as empty.
                search(searchET.getText().toString().trim());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid here because addressList and the adapter rows are always
                // replaced together on the UI thread.
                Address address = addressList.get(position);
                Intent intent = new Intent(SearchAddressActivity.this, SetAddressOnMapActivity.class);
                intent.putExtra("latlng", new LatLng(address.getLatitude(), address.getLongitude()));
                // Started without a result request, so this screen stays on the back stack under
                // the map screen.
                startActivity(intent);
            }
        });
    }

    private void search(final String text) {
        // An empty query only flags the field; no thread is started.
        if (text.equals("")) {
            searchET.setError("enter an address");
            return;
        }
        // The geocoder may block on the network, so the lookup runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Address> results = new ArrayList<>();
                String error = null;
                try {
                    // Asks for at most 5 matches; the geocoder may return null, which leaves
                    // results empty.
                    List<Address> found = new Geocoder(SearchAddressActivity.this, Locale.getDefault()).getFromLocationName(text, 5);
                    if (found != null) {
                        results.addAll(found);
                    }
                } catch (IOException e) {
                    // On an IOException the code still goes on with an empty list, so the rows are
                    // cleared and both the error toast and the "No address found" toast are shown.
                    error = e.getMessage();
                }
                // Copied into a final local so the UI-thread runnable can read it.
                final String message = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            Toast.makeText(SearchAddressActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                        // Assigned on the UI thread, the same thread that onItemClick reads it on.
                        addressList = results;
                        adapter.clear();
                        for (Address address : addressList) {
                            // Shows the first address line, or "latitude, longitude" when the
                            // geocoder gives none, for example "12.5, 77.6".
                            adapter.add(address.getAddressLine(0) != null ? address.getAddressLine(0) : address.getLatitude() + ", " + address.getLongitude());
                        }
                        if (addressList.isEmpty()) {
                            Toast.makeText(SearchAddressActivity.this, "No address found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
