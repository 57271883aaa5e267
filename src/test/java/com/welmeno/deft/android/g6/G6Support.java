package com.welmeno.deft.android.g6;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.model.CurtainDetails;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.model.RoomDetails;

import org.junit.Before;
import org.robolectric.Shadows;


/** Home data of one room "01" (Hall): two DEFT lights, a curtain "12", a Wifinity remote; screen helpers. */
abstract class G6Support extends TestSupport {

    @Before
    public void home() {
        signIn();
        GlobalApplication.roomList.clear();
        GlobalApplication.roomList.add(new RoomDetails("Hall", "Hall", "01"));
        GlobalApplication.applianceList.clear();
        GlobalApplication.applianceList.add(appliance("2", "Lamp", false));
        GlobalApplication.applianceList.add(appliance("3", "Fan", true));
        GlobalApplication.curtainList.clear();
        GlobalApplication.curtainList.add(bean(map("curtainId", "12", "curtainName", "Window", "curtainType", "Sliding",
                "roomId", "01", "curtainLevel", 2), CurtainDetails.class));
        GlobalApplication.remoteList.clear();
        GlobalApplication.remoteList.add(bean(map("remoteId", "005", "remoteName", "TV", "remoteType", "TV", "roomId", "01",
                "IRId", "I0012", "Ids", "01", "newUI", true, "newIR", true, "recordType", "Server Recorded"), RemoteDetails.class));
        put("remoteKey1/" + UID + "/I0012/005", map(
                "000", map("keyid", "000", "keyTag", "ON", "command", "I0005000F", "remoteId", "005", "irid", "I0012"),
                "001", map("keyid", "001", "keyTag", "OFF", "command", "I0005001F", "remoteId", "005", "irid", "I0012")));
    }

    private static RoomAppliance appliance(String id, String name, boolean on) {
        RoomAppliance a = new RoomAppliance();
        a.setId(id);
        a.setApplianceName(name);
        a.setRoomId("01");
        a.setRoomName("Hall");
        a.setSlaveId("1");
        a.setState(on);
        return a;
    }


    /** A model as Firebase builds it from a stored map. */
    static <T> T bean(Object stored, Class<T> cls) {
        put("g6tmp", stored);
        Object[] out = new Object[1];
        ref("g6tmp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue(cls);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        ref("g6tmp").removeValue();
        idle();
        return cls.cast(out[0]);
    }

    static View row(Activity activity, int listId, int position) {
        RecyclerView rv = activity.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Presses back on a screen started for result and hands its result to the screen that started it. */
    static void back(Activity child, Activity parent, Intent started) {
        child.onBackPressed();
        idle();
        deliver(child, parent, started);
    }

    static void deliver(Activity child, Activity parent, Intent started) {
        Shadows.shadowOf(parent).receiveResult(started, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        idle();
    }
}
