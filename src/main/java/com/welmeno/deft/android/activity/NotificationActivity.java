/*
 * Shows six notification categories as swipeable tabs, each page a TabFragment built from a fixed
 * category key. onCreate fills notificationChildList first, because setupViewPager reads its six
 * entries by index. It then creates the adapter, links the TabLayout to the ViewPager and swaps
 * each tab's label for a custom view. A cancellable loading dialog is shown at start and closed by
 * the adapter when the first page is built. While resumed, the activity follows internet status
 * and toggles an indefinite offline snackbar.
 */
package com.welmeno.deft.android.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.fragment.TabFragment;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener,CheckInternetConnections.InternetConnectionListener {

    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private int tab_no = 0;
    private Snackbar offlineModeSnackBar;
    private SimpleArcDialog dialog;
    /**
     * The 6 is only an initial capacity, so the list starts empty and stays empty until
     * addNotificationChild fills it.
     */
    private ArrayList<String> notificationChildList = new ArrayList<>(6);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Must run before setupViewPager, whose get(0) to get(5) calls would otherwise throw
        // IndexOutOfBoundsException on the empty list.
        addNotificationChild();
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Stays up until PagerAdapter.getItem closes it on the first page creation, unless the
        // user cancels it first by touching outside or pressing back. Shown only on a fresh start,
        // since pages restored from saved state never reach getItem.
        if (savedInstanceState == null)
            dialog.show();

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.title_tv);
        toolbarTitle.setText(CommonMethods.convertToFirstCapital("NOTIFICATION "));
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);

        mViewPager =  findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Created once here and only shown or hidden in internetConnectionStatus, so repeated
        // offline reports never stack snackbars.
        offlineModeSnackBar = Snackbar.make(tabLayout,"No internet Connection !!", Snackbar.LENGTH_INDEFINITE);

        setupViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Enable Up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(" Notification ");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views have to
        // be set afterwards, which is why setupTabText runs last.
        tabLayout.setupWithViewPager(mViewPager);

        setupTabText();
    }

    @Override
    public void tabConnectionStatus(boolean isConnected) {

    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Assumes the adapter produced exactly six tabs in the order of setupViewPager; with fewer,
     * getTabAt returns null and setCustomView throws.
     */
    private void setupTabText() {
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabOne.setText(" Energy Notifications");
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabTwo.setText(" Motion Notifications ");
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabThree.setText(" Global Off Notifications ");
        tabLayout.getTabAt(2).setCustomView(tabThree);

        TextView tabFour = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabFour.setText(" Lock Notifications ");
        tabLayout.getTabAt(3).setCustomView(tabFour);

        TextView tabFive = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabFive.setText(" Schedular Notifications ");
        tabLayout.getTabAt(4).setCustomView(tabFive);

        TextView tabSix = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabSix.setText(" Information Notifications ");
        tabLayout.getTabAt(5).setCustomView(tabSix);

    }

    /**
     * The title only counts toward getCount, while the key at the same position is what
     * TabFragment.newInstance receives for that page.
     */
    private void setupViewPager(ViewPager viewPager) {
        PagerAdapter mViewPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPagerAdapter.addFrag(" Energy ", notificationChildList.get(0));
        mViewPagerAdapter.addFrag(" Motion Detection ", notificationChildList.get(1));
        mViewPagerAdapter.addFrag(" Global Off ", notificationChildList.get(2));
        mViewPagerAdapter.addFrag(" Lock ", notificationChildList.get(3));
        mViewPagerAdapter.addFrag(" Schedular ", notificationChildList.get(4));
        mViewPagerAdapter.addFrag(" Information ", notificationChildList.get(5));
        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Holds two parallel lists indexed by page position. FragmentStatePagerAdapter can destroy
     * off-screen fragments and call getItem again later, so one position may be built many times.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mFragmentNotificationType = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFrag(String title, String notficationType) {
            mFragmentTitleList.add(title);
            mFragmentNotificationType.add( notficationType);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the first page creation finds the onCreate dialog still showing; later calls
            // skip the dismiss.
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
            return TabFragment.newInstance(mFragmentNotificationType.get(position));
        }

        @Override
        public int getCount() {
            return mFragmentTitleList.size();
        }
    }

    /**
     * On the empty list each indexed add appends. A second call would insert six more keys at the
     * front, leaving twelve entries.
     */
    public void addNotificationChild() {
        notificationChildList.add(0, "energy");
        notificationChildList.add(1, "motionDetection");
        notificationChildList.add(2, "globalOff");
        notificationChildList.add(3, "lock");
        notificationChildList.add(4, "schedular");
        notificationChildList.add(5, "Information");
    }

    @Override
    public void internetConnectionStatus(final boolean isMobileConnected) {
        // runOnUiThread makes the view and snackbar changes run on the main thread, whatever
        // thread reports the status.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OffLineModeSnackbarListener.disableEnableView(isMobileConnected, tabLayout);
                if(isMobileConnected){
                    if(offlineModeSnackBar != null && offlineModeSnackBar.isShown())
                        offlineModeSnackBar.dismiss();
                }else{
                    if(offlineModeSnackBar != null && !offlineModeSnackBar.isShown()){
                        offlineModeSnackBar.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed; the add here and the remove in onPause must stay paired.
        GlobalApplication.checkInternetConnections.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalApplication.checkInternetConnections.removeListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled, but only the Up button acts, by going through
        // onBackPressed.
        return true;
    }
}
