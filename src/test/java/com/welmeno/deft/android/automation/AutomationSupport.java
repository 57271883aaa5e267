package com.welmeno.deft.android.automation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.activity.CoreRoomActivity;
import com.welmeno.deft.android.activity.HomeActivity;
import com.welmeno.deft.android.activity.SelectController;
import com.welmeno.deft.android.model.SceneCurtainDetails;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Shared steps of the routine, sensor and geofence tests. */
abstract class AutomationSupport extends TestSupport {

    HomeActivity home;

    /** A signed-in user on the home screen, with room 01 "Hall" holding appliance 0112 "Lamp" and curtain 3 "Drape"
     * and room 02 "Kitchen" holding appliance 0214 "Kettle" and curtain 5 "Blind", in the tree. */
    @Before
    public void seedHome() {
        put("roomDetails/" + UID + "/01", map("roomId", "01", "roomName", "Hall", "roomType", "Hall"));
        put("roomDetails/" + UID + "/02", map("roomId", "02", "roomName", "Kitchen", "roomType", "Kitchen"));
        put("ApplianceDetails/" + UID + "/0112", map("roomId", "01", "roomName", "Hall", "slaveId", "1", "id", "2", "applianceName", "Lamp"));
        put("ApplianceDetails/" + UID + "/0214", map("roomId", "02", "roomName", "Kitchen", "slaveId", "1", "id", "4", "applianceName", "Kettle"));
        put("MqttCurtain/" + UID + "/curtainDetails/3", map("curtainId", "3", "curtainName", "Drape", "curtainType", "AC",
                "roomId", "01", "curtainRoomName", "Hall"));
        put("MqttCurtain/" + UID + "/curtainDetails/5", map("curtainId", "5", "curtainName", "Blind", "curtainType", "AC",
                "roomId", "02", "curtainRoomName", "Kitchen"));
        home = openHome();
    }


    /** What a picker hands back: the chosen items and the list they go to. */
    static Intent picked(String type, Parcelable item) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("appliance_list", new ArrayList<>(Collections.singletonList(item)));
        bundle.putString("type", type);
        return new Intent().putExtra("bundle", bundle);
    }

    /** Curtain 3 as CoreCurtainActivity hands it over, at level 2 (open) or 1 (close). */
    static SceneCurtainDetails drape(int level) {
        SceneCurtainDetails drape = new SceneCurtainDetails();
        drape.setCurtainId("3");
        drape.setCurtainName("Drape");
        drape.setRoomName("Hall");
        drape.setCurtainType("AC");
        drape.setUniqueKey("C3");
        drape.setChecked(true);
        drape.setCurtainLevel(level);
        return drape;
    }

    /** A rule or geofence screen's add icon → room 01 → kind row (0 Appliance, 1 Curtain, 2 Sensor) → the picker. */
    static <T extends Activity> T pick(Activity screen, int addIcon, int kind, Class<T> picker) {
        screen.findViewById(addIcon).performClick();
        CoreRoomActivity rooms = follow(screen, CoreRoomActivity.class);
        row(rooms, R.id.recycler_view_user_appliance, 0).performClick();
        SelectController kinds = follow(rooms, SelectController.class);
        row(kinds, R.id.recycler_view_select_model, kind).performClick();
        return follow(kinds, picker);
    }

    static View row(Activity activity, int listId, int pos) {
        idle();
        return row((RecyclerView) activity.findViewById(listId), pos);
    }

    /** Taps the item with this id in the pop-up menu that is showing. */
    static void choose(int itemId) {
        idle();
        List<View> windows = ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews");
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = findList(windows.get(w));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no pop-up menu item " + itemId);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        idle();
        return c;
    }

    /** Hands the result a picker started back to a single-task screen that is still open. */
    static void deliver(Activity picker, ActivityController<?> target) {
        Intent next = nextStarted(picker);
        assertEquals(target.get().getClass().getName(), next.getComponent().getClassName());
        target.newIntent(next);
        idle();
    }
}
