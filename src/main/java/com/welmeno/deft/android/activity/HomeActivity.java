/*
 * Shows the home screen after log in: four fragment pages in tabs, the options menu, and callbacks
 * passed on to the room list page. While it exists, three database listeners keep
 * GlobalApplication's appliance, curtain and remote lists refilled from the signed-in user's
 * nodes. They are added in onCreate and removed in onDestroy, paired by position in listRefs and
 * listFillers. Menu actions and the dialog and message callbacks act on roomListFragment, which is
 * updated to whatever fragment the pager really shows. The colour picker callback builds an RGB
 * command for the strip in UserApplianceAdapter.rgbObject.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.RunnableDialogInterface;
import com.welmeno.deft.android.Util.DEFTMessageUtil;
import com.welmeno.deft.android.VoiceActivation.VoiceActivationActivity;
import com.welmeno.deft.android.fragment.DeftSettingFragment;
import com.welmeno.deft.android.fragment.RoomListFragment;
import com.welmeno.deft.android.fragment.ShortcutFragment;
import com.welmeno.deft.android.fragment.UserApplianceAdapter;
import com.welmeno.deft.android.fragment.WifinitySettingFragment;
import com.welmeno.deft.android.listener.DEFTMessageStatusInterface;
import com.welmeno.deft.android.model.CurtainDetails;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.user.CommonMethods;

import java.util.ArrayList;

/**
 * Home screen after log in: the app's pages in tabs under the action bar, and the options menu.
 */
public class HomeActivity extends AppCompatActivity implements RunnableDialogInterface, DEFTMessageStatusInterface, ColorPickerDialogListener {
    private String TAG = HomeActivity.class.getSimpleName();
    /**
     * Replaced in instantiateItem by the fragment the pager really shows; until the pager creates
     * page 0 it is the instance created here.
     */
    private RoomListFragment roomListFragment = new RoomListFragment();
    /**
     * Position order here is the tab order and must match titles.
     */
    private final Fragment[] pages = {roomListFragment, new ShortcutFragment(), DeftSettingFragment.newInstance(), WifinitySettingFragment.newInstance()};
    private final String[] titles = {"Home", "Shortcuts", "Settings", "Wifinity"};
    // GlobalApplication's appliance, curtain and remote lists, kept filled from the tree while the home is open
    private final ValueEventListener[] listFillers = {new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Clearing first makes each change replace the whole list instead of appending to it.
            GlobalApplication.applianceList.clear();
            GlobalApplication.applianceList.addAll(RoomListFragment.readAppliances(snapshot));
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    }, listFiller(GlobalApplication.curtainList, CurtainDetails.class), listFiller(GlobalApplication.remoteList, RemoteDetails.class)};
    /**
     * Stays null when no user was signed in at onCreate, which is why onDestroy checks it.
     */
    private DatabaseReference[] listRefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewPager pager = findViewById(R.id.homePager);
        // With this behaviour only the selected page is resumed; the other pages stay in the
        // started state.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After recreation the fragment manager can return a restored fragment instead of
                // pages[position], so page 0's live instance is kept for the menu and callbacks.
                Object fragment = super.instantiateItem(container, position);
                if (position == 0) {
                    roomListFragment = (RoomListFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.homeTabs)).setupWithViewPager(pager);
        // Without a signed-in user no listener is added and the shared lists keep whatever they
        // held.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            listRefs = new DatabaseReference[]{GlobalApplication.firebaseRef.child("ApplianceDetails").child(uid),
                    GlobalApplication.firebaseRef.child("MqttCurtain").child(uid).child("curtainDetails"),
                    GlobalApplication.firebaseRef.child("remote").child(uid)};
            // Each listener fires once with the current data right after it is added, so the lists
            // fill without waiting for a change.
            for (int i = 0; i < listRefs.length; i++) {
                listRefs[i].addValueEventListener(listFillers[i]);
            }
        }
    }

    /**
     * Builds a listener that replaces the given list with every child of the node, read as the
     * given type, in key order. A node with children a and b leaves exactly two items. Used for
     * curtains and remotes, whose nodes hold one item per child.
     */
    private static <T> ValueEventListener listFiller(final ArrayList<T> list, final Class<T> type) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                list.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    list.add(child.getValue(type));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Uses the same index pairing as onCreate, so each node loses the listener it was given.
        if (listRefs != null) {
            for (int i = 0; i < listRefs.length; i++) {
                listRefs[i].removeEventListener(listFillers[i]);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_logout) {
            // The token saved under the registration_token key, or null if none was saved, is
            // handed to the logout.
            String token = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.registration_token), null);
            GlobalApplication.getInstance().logoutApplication(this, new CommonMethods().getDialog(this), token);
        } else if (id == R.id.menu_goodbye) {
            // Acts on the page-0 fragment tracked in instantiateItem.
            roomListFragment.updateGoodbyeToFrequentlyOperatedList();
        } else if (id == R.id.menu_on_appliances) {
            startActivity(new Intent(this, OnAppliancesActivity.class));
        } else if (id == R.id.menu_locks) {
            startActivity(new Intent(this, LockActivity.class));
        } else if (id == R.id.menu_schedules) {
            startActivity(new Intent(this, SchedularActivity.class));
        } else if (id == R.id.menu_routines) {
            startActivity(new Intent(this, FloatingActivity.class));
        } else if (id == R.id.menu_geofences) {
            startActivity(new Intent(this, GeoFensingActivity.class));
        } else if (id == R.id.menu_water_sprinklers) {
            startActivity(new Intent(this, WaterSprinklerActivity.class));
        } else if (id == R.id.menu_master_wifi) {
            startActivity(new Intent(this, MQTTConnection.class).putExtra("isUserSetting", true));
        } else if (id == R.id.menu_notifications) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else if (id == R.id.menu_voice) {
            startActivity(new Intent(this, VoiceActivationActivity.class));
        } else if (id == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.menu_colour_plate) {
            startActivity(new Intent(this, ColorPlateActivity.class));
        } else {
            // Items not listed fall to the default handling; every listed item returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void closeDailog() {
        // Passed on to the room list fragment.
        roomListFragment.postDelayedDialog();
    }

    @Override
    public void messageUpdateCompleted() {
        // The adapter may not exist yet, in which case there is no dialog to dismiss.
        if (roomListFragment.freuentlyAccessApplianceAdapter != null) {
            roomListFragment.freuentlyAccessApplianceAdapter.dismissDialog();
        }
    }

    /** The most-used RGB strip's colour, sent as OnAppliancesActivity does. */
    @Override
    public void onColorSelected(int dialogId, int color) {
        DEFTMessageUtil deftMessageUtil = new DEFTMessageUtil();
        RoomAppliance rgbObject = UserApplianceAdapter.rgbObject;
        // Reads the static rgbObject, which must be non-null here. Without a slave id the address
        // is "023" followed by the appliance id, so id "7" gives "#l0237"; with a slave id it is
        // roomId + slaveId + id.
        String command = "#l" + (rgbObject.getSlaveId() == null ? "023" + rgbObject.getId() : rgbObject.getRoomId() + rgbObject.getSlaveId() + rgbObject.getId());
        // Each channel (0–255) goes through convertIntToString, giving
        // "<address>:00:<r>:<g>:<b>:0F".
        command += ":00:" + deftMessageUtil.convertIntToString(Color.red(color)) + ":" + deftMessageUtil.convertIntToString(Color.green(color))
                + ":" + deftMessageUtil.convertIntToString(Color.blue(color)) + ":0F";
        deftMessageUtil.sendMessage(this, command, rgbObject);
    }

    /**
     * Nothing to do on dismissal; colours are sent only from onColorSelected.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }
}
