/*
 * Hosts a room's device screens, swapping one of four fragments (switches, sensors, IR remotes,
 * curtains) into a single frame as the bottom navigation changes. The room id and name arrive as
 * intent extras in onCreate, are kept in fields and passed to each fragment's newInstance whenever
 * a tab is picked, and the switches fragment is shown first. Views whose click handler is this
 * activity have their clicks forwarded to the current SlaveClickListener, which is only ever
 * assigned from a switches fragment.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.fragment.CurtainFragment;
import com.welmeno.deft.android.fragment.IRFragment;
import com.welmeno.deft.android.fragment.SensorFragment;
import com.welmeno.deft.android.fragment.SlaveFragment;
import com.welmeno.deft.android.user.CommonMethods;

public class RoomSetting extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private Fragment fragment;
    private String roomID, roomName;
    /**
     * Target for forwarded clicks. It is set by casting the switches fragment, so that fragment
     * class must implement SlaveClickListener or the cast throws ClassCastException.
     */
    private SlaveClickListener listener;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each handled item sets the action bar title, builds a fresh fragment for the same
            // room and returns true so the item shows as selected. Unknown ids return false.
            switch (item.getItemId()) {
                case R.id.room_switch:
                    getSupportActionBar().setTitle("Switches ");
                    fragment = SlaveFragment.newInstance(roomID, roomName);
                    listener = (SlaveClickListener) fragment;
                    loadFragment(fragment);
                    return true;

                case R.id.room_sensor:
                    getSupportActionBar().setTitle("Sensors ");
                    fragment = SensorFragment.newInstance(roomID, roomName);
                    loadFragment(fragment);
                    return true;

                case R.id.room_ir:
                    getSupportActionBar().setTitle("IR Remote ");
                    fragment = IRFragment.newInstance(roomID, roomName);
                    loadFragment(fragment);
                    return true;

                case R.id.room_curtain:
                    getSupportActionBar().setTitle("Curtains ");
                    fragment = CurtainFragment.newInstance(roomID, roomName);
                    loadFragment(fragment);
                    return true;
            }
            return false;
        }
    };

    /**
     * Replace keeps only one fragment in the container. The transaction is not added to the back
     * stack, so Back leaves the activity instead of returning to an earlier tab.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_setting);
        context = this;
        // Attaching the navigation listener before the extras are read causes no problem, because
        // the listener reads roomID and roomName only when a tab is tapped.
        initView();

        roomID = getIntent().getStringExtra("roomId");
        roomName = getIntent().getStringExtra("roomName");

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView textView = findViewById(R.id.title_tv);
        // Appending an empty string means a missing extra reaches convertToFirstCapital as the
        // text "null" rather than as null.
        textView.setText(CommonMethods.convertToFirstCapital(roomName+""));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        findViewById(R.id.save_tv).setVisibility(View.GONE);

        fragment = SlaveFragment.newInstance(roomID, roomName);
        listener = (SlaveClickListener) fragment;
        loadFragment(fragment);
    }


    private void initView() {
        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }


    public interface SlaveClickListener {
        void slaveClick(View view);
    }

    public interface AuthStatusInterface {
        void authStatus(boolean status, Object obj);
    }


    @Override
    public void onClick(View v) {
        // Delegates to the most recently assigned listener. It is not null after onCreate, because
        // a switches fragment is created there.
        listener.slaveClick(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so any menu event counts as handled, not just the home
        // button.
        return true;
    }

}
