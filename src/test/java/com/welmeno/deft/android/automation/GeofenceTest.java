/*
 * Robolectric tests that walk the geofence screens from the home menu to the values stored in the
 * tree, using the home data seeded by the shared base class. Two shadows keep the run offline. One
 * stands in for the Play services geofencing client, and every add or remove succeeds at once. The
 * other stands in for the platform geocoder: it returns one fixed address and records whether any
 * lookup ran on the main looper. The `@Before` step clears that flag and hands the messaging
 * service the token "tok1", which the attach test later expects to find stored under the geofence.
 */
package com.welmeno.deft.android.automation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.textfield.TextInputLayout;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.SearchAddressActivity;
import com.welmeno.deft.android.Service.FCMMessagingService;
import com.welmeno.deft.android.activity.AddGeoFensing;
import com.welmeno.deft.android.activity.ApplianceSelectionActivity;
import com.welmeno.deft.android.activity.AppliceSettingActivity;
import com.welmeno.deft.android.activity.CoreCurtainActivity;
import com.welmeno.deft.android.activity.GeoFensingActivity;
import com.welmeno.deft.android.activity.SetAddressOnMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Geofences listed, added with a place picked on the map, attached, deleted. */
@Config(shadows = {GeofenceTest.PlaceLookup.class, GeofenceTest.PlayServices.class},
        instrumentedPackages = "com.google.android.gms.location")
public class GeofenceTest extends AutomationSupport {

    /** Play services' geofencing client: accepts every geofence. */
    @Implements(LocationServices.class)
    public static class PlayServices {
        /**
         * Returns an anonymous client whose add and remove calls hand back tasks already completed
         * with a null result, so the app's success path runs with no Play services present;
         * `getApiKey` returns null.
         */
        @Implementation
        protected static GeofencingClient getGeofencingClient(Context context) {
            return new GeofencingClient() {
                public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) { return Tasks.forResult(null); }
                public Task<Void> removeGeofences(PendingIntent intent) { return Tasks.forResult(null); }
                public Task<Void> removeGeofences(List<String> ids) { return Tasks.forResult(null); }
                public ApiKey<Api.ApiOptions.NoOptions> getApiKey() { return null; }
            };
        }
    }

    /** The platform's geocoding service: knows one place, and notes a lookup made on the main thread. */
    @Implements(Geocoder.class)
    public static class PlaceLookup {
        /**
         * Static, so it is shared by every lookup in the run; `token()` clears it before each
         * test.
         */
        static boolean onMainThread;

        static List<Address> place() {
            // `|=` makes the flag sticky: once any lookup has run on the main looper it stays
            // true, even if later lookups run elsewhere.
            onMainThread |= Looper.myLooper() == Looper.getMainLooper();
            Address a = new Address(Locale.US);
            a.setLatitude(18.52);
            a.setLongitude(73.85);
            a.setAddressLine(0, "Shivaji Nagar, Pune");
            return Collections.singletonList(a);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return place();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return place();
        }
    }

    @Before
    public void token() {
        PlaceLookup.onMainThread = false;
        // Creates the messaging service and passes it a new token, so the phone-attach test can
        // expect exactly `["tok1"]` under `fcmToken`.
        Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("tok1");
    }

    @Test
    public void geofenceIsAddedWithAPlacePickedOnTheMap() throws InterruptedException {
        GeoFensingActivity list = menu(home, R.id.menu_geofences, GeoFensingActivity.class);
        // With no geofence stored, the list shows this empty message.
        assertEquals("No GeoFensing Available", ((TextView) list.findViewById(R.id.msgTV)).getText().toString());
        // On this screen `delete_iv` opens the add screen; with no geofence stored, the new id it
        // is given is "001".
        list.findViewById(R.id.delete_iv).performClick();
        Intent add = nextStarted(list);
        assertEquals("001", add.getStringExtra(Constant.GEOFENSING_ID));
        ActivityController<AddGeoFensing> geo = open(AddGeoFensing.class, add);
        // The test expects Save to start disabled before any place is chosen.
        assertFalse(geo.get().findViewById(R.id.save_tv).isEnabled());

        geo.get().findViewById(R.id.location_selection_tv).performClick();
        SearchAddressActivity search = follow(geo.get(), SearchAddressActivity.class);
        ((EditText) search.findViewById(R.id.search_address_et)).setText("Shivaji Nagar");
        search.findViewById(R.id.search_address_btn).performClick();
        ListView found = search.findViewById(R.id.search_address_lv);
        // The search result arrives asynchronously, so the test polls until the list holds the one
        // address the geocoder shadow returns.
        await(() -> found.getCount() == 1);
        found.performItemClick(null, 0, 0);
        Intent map = nextStarted(search);
        // The map screen receives the shadow's coordinates, 18.52 latitude.
        LatLng at = map.getParcelableExtra("latlng");
        assertEquals(18.52, at.latitude, 1e-9);
        SetAddressOnMapActivity onMap = start(SetAddressOnMapActivity.class, map);
        TextView address = onMap.findViewById(R.id.location_tv);
        await(() -> address.getText().toString().equals("Shivaji Nagar, Pune"));
        // The map screen's reverse lookup must not have run on the main looper; the sticky flag
        // would catch any such lookup made since the test began.
        assertFalse(PlaceLookup.onMainThread);
        // A map screen started with no `latlng` extra still ends up showing the shadow's address,
        // because every lookup returns that place.
        TextView unplaced = start(SetAddressOnMapActivity.class, new Intent()).findViewById(R.id.location_tv);
        await(() -> unplaced.getText().toString().equals("Shivaji Nagar, Pune"));
        onMap.findViewById(R.id.save_btn).performClick();
        // `deliver` checks that the map screen's result targets `AddGeoFensing`, then feeds it to
        // the still-open controller as a new intent; the chosen address then shows in the location
        // field.
        deliver(onMap, geo);
        assertEquals("Shivaji Nagar, Pune", ((TextView) geo.get().findViewById(R.id.location_selection_tv)).getText().toString());

        // The add icon with kind row 0 picks an appliance, and Lamp is switched on. The stored
        // `enterCommand` at the end holds the single command built from this choice.
        ApplianceSelectionActivity apps = pick(geo.get(), R.id.addActionIV, 0, ApplianceSelectionActivity.class);
        row(apps, R.id.appliance_rv, 0).findViewById(R.id.switch2).performClick();
        apps.findViewById(R.id.save_tv).performClick();
        deliver(apps, geo);
        // The exit icon with kind row 1 picks a curtain, and Drape is checked; `exitCommand` later
        // holds its single command.
        CoreCurtainActivity curtains = pick(geo.get(), R.id.exitActionIV, 1, CoreCurtainActivity.class);
        row(curtains, R.id.appliance_rv, 0).findViewById(R.id.appliance_cb).performClick();
        curtains.findViewById(R.id.save_tv).performClick();
        deliver(curtains, geo);

        // Tapping the first action row's statement opens the appliance settings screen; its state
        // switch is flipped before the row is sent back.
        row(geo.get(), R.id.actionRV, 0).findViewById(R.id.statementTV).performClick();
        AppliceSettingActivity setting = follow(geo.get(), AppliceSettingActivity.class);
        setting.findViewById(R.id.state_switch).performClick();
        setting.findViewById(R.id.save_tv).performClick();
        deliver(setting, geo);

        ((TextInputLayout) geo.get().findViewById(R.id.rule_name)).getEditText().setText("Home");
        geo.get().findViewById(R.id.save_tv).performClick();
        idle();
        // The new geofence is stored under the id "001" from the add intent; `latitide` is the key
        // exactly as the screen writes it.
        String node = "geoFensing/" + UID + "/001";
        assertEquals("Home", value(node + "/name"));
        assertEquals(18.52, (Double) value(node + "/latitide"), 1e-9);
        assertEquals("Shivaji Nagar, Pune", value(node + "/address"));
        assertEquals(Collections.singletonList("C012011210500000F"), value(node + "/enterCommand"));
        assertEquals(Collections.singletonList("M012320F"), value(node + "/exitCommand"));
        // The list screen opened at the start is still alive and now shows the saved geofence, its
        // name with a leading space.
        assertEquals(" Home", ((TextView) row(list, R.id.appliance_rv, 0).findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void phoneAttachedAndShownThenDetachedBeforeDelete() {
        String node = "geoFensing/" + UID + "/001";
        // Seeds a geofence with no attached user, so its row offers Attach.
        put(node, map("geoFensingId", "001", "name", "Home", "latitide", 18.52, "longitude", 73.85));
        GeoFensingActivity list = menu(home, R.id.menu_geofences, GeoFensingActivity.class);
        TextView attach = row(list, R.id.appliance_rv, 0).findViewById(R.id.attch_geo_tv);
        assertEquals(" Attach ", attach.getText().toString());
        attach.performClick();
        // Attach opens a dialog asking for a user name.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.nameEt)).setText("Dad");
        name.findViewById(R.id.save_btn).performClick();
        idle();
        // The stored label is the entered name followed by the device model in parentheses, with a
        // trailing space, for example "Dad ( Pixel ) ".
        String dad = "Dad ( " + Build.MODEL + " ) ";
        // The token is the one given to the messaging service in `token()`.
        assertEquals(Arrays.asList("tok1"), value(node + "/fcmToken"));
        assertEquals(Arrays.asList(dad), value(node + "/activatedUserName"));
        attach = row(list, R.id.appliance_rv, 0).findViewById(R.id.attch_geo_tv);
        assertEquals(" Detach ", attach.getText().toString());

        // A long press opens the row's pop-up; Edit shows a dialog listing the attached users,
        // with Dad first.
        row(list, R.id.appliance_rv, 0).performLongClick();
        choose(R.id.edit);
        AlertDialog users = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dad, users.getListView().getAdapter().getItem(0));
        row(list, R.id.appliance_rv, 0).performLongClick();
        // Delete while a user is still attached leaves the geofence node in the tree.
        choose(R.id.delete);
        assertNotNull(value(node));

        // Tapping the label, now showing Detach, removes the attached user names and turns the
        // label back to Attach.
        attach.performClick();
        idle();
        assertNull(value(node + "/activatedUserName"));
        assertEquals(" Attach ", ((TextView) row(list, R.id.appliance_rv, 0).findViewById(R.id.attch_geo_tv)).getText().toString());
        row(list, R.id.appliance_rv, 0).performLongClick();
        // With no user attached, Delete removes the whole node.
        choose(R.id.delete);
        assertNull(value(node));
    }
}
