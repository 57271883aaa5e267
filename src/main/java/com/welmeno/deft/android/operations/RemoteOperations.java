/*
 * Provides static helpers for IR remotes. launchRemote maps a remote's type and flags to one
 * activity and starts it with the whole RemoteDetails attached, and it does nothing for an unknown
 * type. deleteRemoteSupportedApplianceRef runs one query for appliances whose remoteIndex equals
 * the given Ids. It then removes the link from each match and from that appliance's copy under
 * rooms, and this work finishes later in a callback.
 */
package com.welmeno.deft.android.operations;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.activity.ACRemote30KeyActivity;
import com.welmeno.deft.android.activity.ACRemoteActivity;
import com.welmeno.deft.android.activity.DVD15KeyActivity;
import com.welmeno.deft.android.activity.DVD30KeyActivity;
import com.welmeno.deft.android.activity.FanRemoteActivity;
import com.welmeno.deft.android.activity.LEDStripRemote;
import com.welmeno.deft.android.activity.MoodLight15KeyRemoteActivity;
import com.welmeno.deft.android.activity.MoodLight30KeyRemoteActivity;
import com.welmeno.deft.android.activity.MoodRemoteActivity;
import com.welmeno.deft.android.activity.ProjectorActivity;
import com.welmeno.deft.android.activity.TV15KeyRemoteActivity;
import com.welmeno.deft.android.activity.TV30KeyRemoteActivity;
import com.welmeno.deft.android.activity.TVRemotesActivity;
import com.welmeno.deft.android.model.RemoteDetails;

public class RemoteOperations {

    private static final String TAG = RemoteOperations.class.getSimpleName();

    /** Opens the screen for the remote's type: old UI, 15 keys, or 30/40 keys (newIR or a Wifinity "I" controller). */
    public static void launchRemote(Context context, RemoteDetails model) {
        // Without a type there is nothing to switch on, and switching on a null String would
        // throw.
        if (model == null || model.getRemoteType() == null) {
            return;
        }
        boolean newUI = model.isNewUI();
        // Example: with newIR false and IRId "I05", manyKeys is true; with IRId null it is false,
        // and startsWith is never called.
        boolean manyKeys = model.isNewIR() || (model.getIRId() != null && model.getIRId().startsWith("I"));
        Class<?> screen;
        switch (model.getRemoteType()) {
            case "TV":
            case "SETTOP BOX":
                // On the old UI, TV, set-top box, DVD and music system all open TVRemotesActivity.
                // On the new UI, a TV with newIR true opens the 30-key screen, and a TV with both
                // flags false opens the 15-key one.
                screen = !newUI ? TVRemotesActivity.class : manyKeys ? TV30KeyRemoteActivity.class : TV15KeyRemoteActivity.class;
                break;
            case "DVD":
            case "Music System":
                screen = !newUI ? TVRemotesActivity.class : manyKeys ? DVD30KeyActivity.class : DVD15KeyActivity.class;
                break;
            case "MOOD LIGHT":
                screen = !newUI ? MoodRemoteActivity.class : manyKeys ? MoodLight30KeyRemoteActivity.class : MoodLight15KeyRemoteActivity.class;
                break;
            case "AC":
                // AC has only two screens. The 30-key screen needs both newUI and manyKeys, so a
                // new-UI AC on a 15-key controller still opens ACRemoteActivity.
                screen = newUI && manyKeys ? ACRemote30KeyActivity.class : ACRemoteActivity.class;
                break;
            case "PROJECTOR":
                screen = ProjectorActivity.class;
                break;
            case "LED Strip":
                screen = LEDStripRemote.class;
                break;
            case "FAN":
                screen = FanRemoteActivity.class;
                break;
            // Labels match case-sensitively, so "tv" or any other unlisted type starts nothing.
            default:
                return;
        }
        Intent intent = new Intent(context, screen);
        // The remote is attached under the key remoteDetails, which putExtra accepts because
        // RemoteDetails is Serializable.
        intent.putExtra("remoteDetails", model);
        context.startActivity(intent);
    }

    /** Unlinks the appliances that ApplianceEdit linked to remote {@code ids} (remoteIndex / remoteOperatedAppliance). */
    public static void deleteRemoteSupportedApplianceRef(final String ids) {
        // A null id or no signed-in user ends the call before any query is built.
        if (ids == null || FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // orderByChild combined with equalTo reads, once, only the appliances whose remoteIndex
        // equals ids exactly.
        GlobalApplication.firebaseRef.child("ApplianceDetails").child(uid).orderByChild("remoteIndex").equalTo(ids)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot appliance : dataSnapshot.getChildren()) {
                            // Each removeValue is a separate write, so the two link fields are not
                            // cleared together atomically.
                            appliance.getRef().child("remoteIndex").removeValue();
                            appliance.getRef().child("remoteOperatedAppliance").removeValue();
                            String roomId = appliance.child("roomId").getValue(String.class);
                            String slaveId = appliance.child("slaveId").getValue(String.class);
                            String id = appliance.child("id").getValue(String.class);
                            // The path to the room copy needs all three keys, because a null could
                            // not serve as a path segment; if any is null, only the
                            // ApplianceDetails record is cleared.
                            if (roomId != null && slaveId != null && id != null) {
                                GlobalApplication.firebaseRef.child("rooms").child(uid).child("roomdetails").child(roomId)
                                        .child(slaveId).child("appliance").child(id).child("remoteIndex").removeValue();
                                GlobalApplication.firebaseRef.child("rooms").child(uid).child("roomdetails").child(roomId)
                                        .child(slaveId).child("appliance").child(id).child("remoteOperatedAppliance").removeValue();
                            }
                        }
                    }

                    // A failed or refused query is ignored, so no appliance is unlinked and the
                    // caller is not told.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }
}
