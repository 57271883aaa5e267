/*
 * Tests the home page, the curtain screen and the water sprinkler screen. Most tests seed records
 * first, then either log in through the Login screen and start the HomeActivity that Login
 * launched, or start a screen directly. They then tap views and check the started intents, the
 * stored values, or the commands recorded on the appliance message path. Row and adapter checks
 * need the lists laid out, which idling after each action provides.
 */
package com.welmeno.deft.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.activity.AppLockActivity;
import com.welmeno.deft.android.activity.ApplianceActivity;
import com.welmeno.deft.android.activity.CurtainActivity;
import com.welmeno.deft.android.activity.HomeActivity;
import com.welmeno.deft.android.activity.Login;
import com.welmeno.deft.android.activity.MoodActivity;
import com.welmeno.deft.android.activity.RemoteActivity;
import com.welmeno.deft.android.activity.UserListofEnergyActivity;
import com.welmeno.deft.android.activity.UserSensorActivity;
import com.welmeno.deft.android.activity.WaterSprinklerActivity;
import com.welmeno.deft.android.Util.DEFTMessageUtil;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The home page (rooms, most-used appliances, tiles, app lock, Goodbye), curtains, water sprinklers. */
public class HomeTest extends TestSupport {
    /**
     * The appliance message path that the curtain and Goodbye tests record.
     */
    private static final String MQTT = "mqtt/" + UID + "/applianceData/message";


    /** Logs in on the Login screen and opens the HomeActivity it starts. */
    private static HomeActivity home() {
        // Two rooms exist before login, so the room grid has r1 and r2 to list and select.
        put("roomDetails/" + UID + "/r1", map("roomId", "r1", "roomName", "hall"));
        put("roomDetails/" + UID + "/r2", map("roomId", "r2", "roomName", "kitchen"));
        Login login = start(Login.class, new Intent());
        ((EditText) login.findViewById(R.id.etCustomerEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.etCustomerPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        // The HomeActivity is started with the very intent Login launched after the login click.
        return start(HomeActivity.class, nextStarted(login));
    }

    private static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the item must already be bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void roomsAreListedFirstSelectedAndACardTapSelectsIt() {
        HomeActivity home = home();
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.gridview)).getAdapter().getItemCount());
        // The first room is selected once the home page opens, and tapping the second card moves
        // the selection to r2.
        assertEquals("r1", GlobalApplication.roomID);
        item(home, R.id.gridview, 1).findViewById(R.id.card_view).performClick();
        assertEquals("r2", GlobalApplication.roomID);
        assertEquals("kitchen", GlobalApplication.roomName);
    }

    @Test
    public void mostUsedAppliancesAreListedMostUsedFirstWithTheirRoom() {
        put("ApplianceDetails/" + UID + "/001011", map("id", "1", "applianceName", "Lamp", "roomId", "001", "roomName", "hall", "applianceOperatedCount", 4));
        // Fan's count of 9 beats Lamp's 4, so Fan is expected first.
        put("ApplianceDetails/" + UID + "/001012", map("id", "2", "applianceName", "Fan", "roomId", "001", "roomName", "hall", "applianceOperatedCount", 9));
        HomeActivity home = home();
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.operated_list)).getAdapter().getItemCount());
        View first = item(home, R.id.operated_list, 0);
        assertEquals("Fan", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_room_name).getVisibility());
    }

    @Test
    public void tilesOpenTheSelectedRoomsScreens() {
        HomeActivity home = home();
        // Tile positions 0 to 5 map in order to these screens; each started intent must carry the
        // selected room r1.
        Class<?>[] screens = {ApplianceActivity.class, CurtainActivity.class, RemoteActivity.class, MoodActivity.class,
                UserSensorActivity.class, UserListofEnergyActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(home.findViewById(R.id.horizontal_RV), i);
            Intent started = nextStarted(home);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals("r1", started.getStringExtra(GlobalApplication.SELECTED_ROOM_ID));
        }
    }

    @Test
    public void curtainOpensClosesAndSetsALevel() {
        signIn();
        put("MqttCurtain/" + UID + "/curtainDetails/3", map("curtainId", "3", "curtainName", "Blind", "curtainType", "Rolling", "roomId", "r1"));
        // A curtain of room r2; the list for r1 is expected to leave it out.
        put("MqttCurtain/" + UID + "/curtainDetails/4", map("curtainId", "4", "curtainName", "Other room", "roomId", "r2"));
        List<Object> sent = record(MQTT);
        CurtainActivity curtains = start(CurtainActivity.class, new Intent().putExtra(GlobalApplication.SELECTED_ROOM_ID, "r1"));
        assertEquals(1, ((RecyclerView) curtains.findViewById(R.id.curtain_rv)).getAdapter().getItemCount());
        View row = item(curtains, R.id.curtain_rv, 0);
        row.findViewById(R.id.curtain_open_btn).performClick();
        row.findViewById(R.id.curtain_close_btn).performClick();
        SeekBar level = row.findViewById(R.id.curtain_level_sb);
        // A touch point 60% of the way along the seek bar's track, between its left and right
        // padding.
        float x = level.getPaddingLeft() + (level.getWidth() - level.getPaddingLeft() - level.getPaddingRight()) * 0.6f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point act as a tap that sets the level. The expected list then
        // holds open, close and level commands, each followed by "aa".
        level.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        level.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
        assertEquals(Arrays.asList("M012320F", "aa", "M012310F", "aa", "M012330F", "aa"), sent);
    }

    @Test
    public void appLockFlagLocksAndUnlocksTheApp() {
        HomeActivity home = home();
        // Setting the lock flag while home is open starts AppLockActivity and finishes home;
        // clearing it starts home again from the lock screen.
        put("userApplicationLockStatus/" + UID + "/testApp2", true);
        assertEquals(AppLockActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
        AppLockActivity lock = start(AppLockActivity.class, new Intent());
        put("userApplicationLockStatus/" + UID + "/testApp2", false);
        assertEquals(HomeActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
    }

    @Test
    public void goodbyeSwitchesMostUsedAppliancesOff() {
        // Lamp is on with a count of 2, and Fan is already off with a count of 1, so Lamp is first
        // in the most-used list.
        put("ApplianceDetails/" + UID + "/001011", map("id", "1", "applianceName", "Lamp", "applianceType", "Light", "roomId", "001",
                "slaveId", "01", "state", true, "applianceOperatedCount", 2));
        put("ApplianceDetails/" + UID + "/001012", map("id", "2", "applianceName", "Fan", "applianceType", "Fan", "roomId", "001",
                "slaveId", "01", "state", false, "applianceOperatedCount", 1));
        HomeActivity home = home();
        List<Object> sent = record(MQTT);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_goodbye));
        idle();
        assertEquals(false, value("ApplianceDetails/" + UID + "/001011/state"));
        // Only the appliance that was on is switched off and counted, so Lamp goes from 2 to 3 and
        // Fan stays at 1.
        assertEquals(3L, value("ApplianceDetails/" + UID + "/001011/applianceOperatedCount"));
        assertEquals(1L, value("ApplianceDetails/" + UID + "/001012/applianceOperatedCount"));
        // Only one command is sent, for Lamp; Fan is already off.
        assertEquals(Arrays.asList("C01200101110500000F", "aa"), sent);
        ImageView icon = item(home, R.id.operated_list, 0).findViewById(R.id.user_icon);
        // The first most-used icon now shows the off image for the Light type.
        assertEquals(new DEFTMessageUtil().getOffImageResourceId("Light"), Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void waterSprinklerTileSetsToggle() {
        signIn();
        put("waterSprinkler/" + UID + "/waterSprinklerDetails/s1", map("waterSprinklerId", "s1", "waterSprinklerName", "Lawn"));
        WaterSprinklerActivity sprinklers = start(WaterSprinklerActivity.class, new Intent());
        // The sprinkler screen's content root is expected to be the list itself.
        RecyclerView list = (RecyclerView) ((ViewGroup) sprinklers.findViewById(android.R.id.content)).getChildAt(0);
        View tile = list.findViewHolderForAdapterPosition(0).itemView;
        tile.findViewById(R.id.water_sprinkler_icon).performClick();
        idle();
        // One tap on the icon stores a toggle of 1.
        assertEquals(1L, value("waterSprinkler/" + UID + "/waterSprinklerDetails/s1/toggle"));
        // the toggle rebinds the tile with its own wait; both waits are gone once their times pass
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(waiting());
    }

    @Test
    public void roomsAndMostUsedAreListedAgainAfterReturningToTheHomePage() {
        put("roomDetails/" + UID + "/01", map("roomId", "01", "roomName", "hall"));
        put("roomDetails/" + UID + "/02", map("roomId", "02", "roomName", "kitchen"));
        put("ApplianceDetails/" + UID + "/01011", map("id", "1", "applianceName", "Lamp", "roomId", "01", "roomName", "hall", "applianceOperatedCount", 4));
        // Opened through openHome with its own room ids, without the login in home().
        HomeActivity home = openHome();
        ViewPager pager = home.findViewById(R.id.homePager);
        // Paging two pages away and back without smooth scrolling must leave both lists filled
        // again.
        pager.setCurrentItem(2, false);
        idle();
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.gridview)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.operated_list)).getAdapter().getItemCount());
    }
}
