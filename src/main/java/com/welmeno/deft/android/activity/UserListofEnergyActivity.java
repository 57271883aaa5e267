/*
 * Shows a room's energy graphs as four swipeable tabs. onCreate reads the selected room id from
 * the launching intent into the static roomId1 and sets up the toolbar. It then builds the pager
 * with setupViewPager, links the TabLayout and gives each tab a custom label in setupTabText. The
 * inner PagerAdapter takes its page count from the titles added to it and builds one EnergyTab
 * fragment per position, passing roomId1 along. The id must therefore be set before the pager asks
 * for its pages.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.fragment.EnergyTab4;
import com.welmeno.deft.android.fragment.EnergyTab5;
import com.welmeno.deft.android.fragment.EnergyTab6;
import com.welmeno.deft.android.fragment.EnergyTab7;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;
import java.util.List;

public class UserListofEnergyActivity extends AppCompatActivity {

    /**
     * The  argument represent id.
     */
    public static final String ARG_PARAM1 = "roomId";

    /**
     * Room id read from the GlobalApplication.SELECTED_ROOM_ID intent extra; it is null when the
     * extra is absent, and it is copied into roomId1.
     */
    private String mParam1;
    // Shared with the pager adapter, which hands it to every energy tab
    private static String roomId1;

    private TextView toolbarTitle;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    /**
     * Loader configured in onCreate with the complete-arc style and made non-cancelable; onDestroy
     * dismisses it if it is showing and clears the reference.
     */
    private SimpleArcDialog mDialog;
    private String TAG = UserListofEnergyActivity.class.getSimpleName();
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_energy);

        // Any exception during setup, such as a missing view, is caught and shown as a toast
        // instead of ending the activity.
        try {
            // Assigned first so that the catch block and setupTabText have a context to use.
            context=UserListofEnergyActivity.this;
            mParam1 = getIntent().getStringExtra(GlobalApplication.SELECTED_ROOM_ID);

            // Must be set before setupViewPager, because the adapter reads roomId1 each time it
            // creates a tab fragment.
            roomId1 = mParam1;
            mDialog = new SimpleArcDialog(UserListofEnergyActivity.this);
            ArcConfiguration configuration = new ArcConfiguration(UserListofEnergyActivity.this, SimpleArcLoader.STYLE.COMPLETE_ARC);
            mDialog.setConfiguration(configuration);
            mDialog.setCancelable(false);


            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbarTitle = findViewById(R.id.title_tv);
            toolbarTitle.setText(CommonMethods.convertToFirstCapital("Energy Graph "));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            findViewById(R.id.save_tv).setVisibility(View.GONE);

            mViewPager=findViewById(R.id.viewpager);
            tabLayout=findViewById(R.id.tabLayout);

            // Runs before the tabLayout null check, and setupViewPager itself calls
            // tabLayout.setTabsFromPagerAdapter, so a missing TabLayout throws there and is
            // handled by the catch block.
            setupViewPager(mViewPager);

            if (tabLayout != null) {
                // The listener keeps the selected tab in step with swipes; setupWithViewPager then
                // fills the tabs from the adapter, which is why the custom labels are applied
                // afterwards.
                mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.setupWithViewPager(mViewPager);
                setupTabText();
            } else {
                Log.d(TAG, "TabLayout Null");
            }


        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Replaces each tab's label with an inflated tab_item TextView coloured black17. It uses
     * indices 0 to 3, so it relies on the adapter holding exactly four titles; with fewer,
     * getTabAt returns null and setCustomView throws.
     */
    private void setupTabText() {



        TextView roomTab = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        roomTab.setText(" Room ");
        roomTab.setTextColor(context.getResources().getColor(R.color.black17));
        tabLayout.getTabAt(0).setCustomView(roomTab);



        TextView applianceTab = (TextView)LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        applianceTab.setText(" Appliance ");
        applianceTab.setTextColor(context.getResources().getColor(R.color.black17));
        tabLayout.getTabAt(1).setCustomView(applianceTab);



        TextView apartmentTab = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        apartmentTab.setText(" Apartment ");
        apartmentTab.setTextColor(context.getResources().getColor(R.color.black17));
        tabLayout.getTabAt(2).setCustomView(apartmentTab);

        TextView billTab = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        billTab.setText(" Bill ");
        billTab.setTextColor(context.getResources().getColor(R.color.black17));
        tabLayout.getTabAt(3).setCustomView(billTab);


    }

    /**
     * The four titles set getCount to 4; they only size the adapter, and the fragments come from
     * the position switch in getItem.
     */
    private void setupViewPager(ViewPager viewpager) {

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        adapter.addFrag(" Room ");
        adapter.addFrag(" Appliance ");
        adapter.addFrag(" Monthly ");
        adapter.addFrag(" Yearly ");

        viewpager.setAdapter(adapter);
        tabLayout.setTabsFromPagerAdapter(adapter);

    }


    @Override
    protected void onDestroy() {
        // Dismissing a loader that is still showing keeps its window from staying attached to the
        // destroyed activity.
        super.onDestroy();

        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        mDialog = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and takes the same path as the back
        // button; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Only its size is used, as the page count.
         */
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mFragmentNotificationType = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call adds one page; a fifth title would make getItem return null for position 4.
         */
        public void addFrag(String title) {
            mFragmentTitleList.add(title);

        }

        /**
         * Maps positions 0 to 3 onto EnergyTab4 to EnergyTab7, each built with its position and
         * the shared roomId1; FragmentPagerAdapter calls this only when no fragment for that
         * position already exists in the manager.
         */
        @Override
        public Fragment getItem(int position) {

            switch (position) {

                case 0:
                    EnergyTab4 energyTab1;
                    energyTab1 =EnergyTab4 .newInstance(position,roomId1);
                    return energyTab1;
                case 1:
                    EnergyTab5 energyTab2;
                    energyTab2=EnergyTab5.newInstance(position,roomId1);
                    return energyTab2;

                case 2:
                    EnergyTab6 energyTab3;
                    energyTab3 =EnergyTab6 .newInstance(position,roomId1);

                    return energyTab3;

                case 3:
                    EnergyTab7 energyTab4;
                    energyTab4 =EnergyTab7 .newInstance(position,roomId1);

                    return energyTab4;

                default:
                    return null;
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {


            // Delegates to the base adapter and does not read mFragmentTitleList; the visible
            // labels come from setupTabText.
            return super.getPageTitle(position);

        }

        @Override
        public int getCount() {
            return mFragmentTitleList.size();
        }
    }
}
