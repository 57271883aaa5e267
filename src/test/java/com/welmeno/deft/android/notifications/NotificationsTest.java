/*
 * Tests the notification history screen against a local NotificationLogServer whose address the
 * app reads from the RESTfulData/notification node, plus one pushed message through
 * FCMMessagingService. One test checks the user's energy logs: first page, next page on scrolling
 * to the end, and a reset on swipe-refresh; it also checks another tab. Other tests check a type
 * with no logs, the tabs being disabled and enabled again by the connectivity probe, and the
 * posting and cancelling of system notifications. List and refresh listeners are read by
 * reflection and called directly, and await polls until the asynchronous loads show up.
 */
package com.welmeno.deft.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Service.FCMMessagingService;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.activity.NotificationActivity;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.model.NotificationDetails;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import standin.NotificationLogServer;

/** Notification history from the log server, by type, paged, refreshed, offline; a pushed notification. */
public class NotificationsTest extends TestSupport {

    /**
     * Created by tests that need the log server; stopServer shuts it after each test.
     */
    private NotificationLogServer server;

    @After
    public void stopServer() {
        // The pushed-message test never creates a server, hence the null check.
        if (server != null) server.stop();
    }

    private int serve() throws Exception {
        int port = server.start();
        Map<String, Object> at = new HashMap<>();
        at.put("ip", "127.0.0.1");
        at.put("port", String.valueOf(port));
        put("RESTfulData/notification", at);
        return port;
    }

    /**
     * Finds a tab's fragment by its "param1" argument, which holds the notification type, and
     * fails the test when no tab has that type.
     */
    private static Fragment tab(NotificationActivity a, String type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.equals(f.getArguments().getString("param1"))) return f;
        }
        throw new AssertionError("no tab " + type);
    }

    private static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.user_all_notification_lv);
    }

    /**
     * Message text of row i in a tab's list.
     */
    private static String item(ListView l, int i) {
        return ((NotificationDetails) l.getAdapter().getItem(i)).getNotificationMessage();
    }

    @Test
    public void energyTabListsTheUsersEnergyLogsPagesAtTheEndAndRefreshesFromTheTop() throws Exception {
        signIn();
        // Built with 10; the assertions below expect loads of 10 rows.
        server = new NotificationLogServer(10);
        for (int i = 1; i <= 12; i++) server.add(UID, Constant.ENERGY_NOTIFICATION, "Energy " + i);
        // A log of another user and a lock log are added; neither may appear in the energy tab.
        server.add("someoneElse", Constant.ENERGY_NOTIFICATION, "not mine");
        server.add(UID, Constant.LOCK_NOTIFICATION, "Door locked");
        serve();

        NotificationActivity a = start(NotificationActivity.class, new Intent());
        assertEquals(6, ((TabLayout) a.findViewById(R.id.tabLayout)).getTabCount());
        ListView energy = list(tab(a, "energy"));
        // The first load holds 10 of the user's 12 energy logs, newest first, so row 0 is "Energy
        // 12".
        await(() -> energy.getAdapter().getCount() == 10);
        assertEquals("Energy 12", item(energy, 0));

        // Reports the end of the list directly: first visible row 0, 10 visible, 10 in total;
        // going idle then loads the remaining two, with the oldest in the last row.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(energy, "mOnScrollListener");
        scroll.onScroll(energy, 0, 10, 10);
        scroll.onScrollStateChanged(energy, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> energy.getAdapter().getCount() == 12);
        assertEquals("Energy 1", item(energy, 11));

        // After a new log arrives, refresh reloads from the top instead of appending, so the list
        // is back to 10 rows with "Energy 13" first.
        server.add(UID, Constant.ENERGY_NOTIFICATION, "Energy 13");
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                tab(a, "energy").getView().findViewById(R.id.swipeRefreshLayout), "mListener");
        refresh.onRefresh();
        await(() -> energy.getAdapter().getCount() == 10 && "Energy 13".equals(item(energy, 0)));

        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Tab index 3 is selected; the lock tab then lists only the user's single lock log.
        idle();
        ListView lock = list(tab(a, "lock"));
        await(() -> lock.getAdapter().getCount() == 1);
        assertEquals("Door locked", item(lock, 0));
    }

    @Test
    public void aTypeWithoutLogsSaysSo() throws Exception {
        signIn();
        server = new NotificationLogServer(10);
        serve();
        NotificationActivity a = start(NotificationActivity.class, new Intent());
        TextView msg = tab(a, "motionDetection").getView().findViewById(R.id.msg_tv);
        await(() -> msg.getText().toString().startsWith("No "));
        assertEquals(("No " + Constant.MOTION_NOTIFICATION + " !!").toLowerCase(), msg.getText().toString().toLowerCase());
    }

    @Test
    public void offlineProbeFailureDisablesTheTabsAndItsAnswerEnablesThem() throws Exception {
        signIn();
        server = new NotificationLogServer(10);
        // The socket is closed once its port is read, so nothing listens there and a probe to it
        // fails.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Points the connectivity probe at the dead port before the screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CheckInternetConnections.STATUS_HOST_KEY, "127.0.0.1:" + port).commit();
        NotificationActivity a = start(NotificationActivity.class, new Intent());
        TabLayout tabs = a.findViewById(R.id.tabLayout);

        put(".info/connected", false); // the database service reports the connection dropped
        // A failed probe disables the tabs.
        await(() -> !tabs.getTabAt(0).view.isEnabled());

        // The probe host is now the running log server, which answers.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CheckInternetConnections.STATUS_HOST_KEY, "127.0.0.1:" + serve()).commit();
        put(".info/connected", true); // back, then dropped again: the app probes once more
        put(".info/connected", false);
        // A probe that succeeds sets isMobileConnected, and the tabs are enabled again.
        await(() -> GlobalApplication.isMobileConnected);
        assertTrue(tabs.getTabAt(0).view.isEnabled());
    }

    @Test
    public void pushedMessageIsShownAndItsDismissActionCancelsIt() throws Exception {
        // The service is built and created by Robolectric so onMessageReceived can be called
        // directly.
        FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();
        // within one second: each is shown on its own
        for (int i = 0; i < 2; i++) service.onMessageReceived(new RemoteMessage("Door", "Front door opened"));
        // Both messages were posted as separate notifications.
        ShadowNotificationManager shown = Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, shown.size());
        Notification notification = shown.getAllNotifications().get(0);
        assertEquals("Front door opened", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the first action's intent cancels that notification, and one stays.
        notification.actions[0].actionIntent.send();
        idle();
        assertEquals(1, shown.size());
    }
}
