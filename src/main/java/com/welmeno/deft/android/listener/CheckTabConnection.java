/*
 * Shares the signed-in user's cloud connection status with a global set of listeners in
 * GlobalApplication. The first addListener creates the set and watches mqttMaster/<uid>/online in
 * Firebase. Each non-null change then sends every listener the value of
 * GlobalApplication.isCloudConnected, not the snapshot itself. Later listeners join the set and
 * get that value at once.
 */
package com.welmeno.deft.android.listener;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;

import java.util.HashSet;

public class CheckTabConnection {
    /**
     * Watch reference and callback, kept so the callback can unregister itself when the set
     * empties.
     */
    private DatabaseReference cloudRef;
    private ValueEventListener cloudOnlineStausListener;

    public CheckTabConnection(){

    }

    /**
     * The very first listener is not notified here; it first hears a status when the online node
     * delivers a non-null value.
     */
    public void addListener(TabConnectionListener tabCoonectionListiner){
        if(tabCoonectionListiner != null) {
            if (GlobalApplication.tabConnectionlisteners == null) {
                GlobalApplication.tabConnectionlisteners = new HashSet<>();
                GlobalApplication.tabConnectionlisteners.add(tabCoonectionListiner);
                cloudAndTabConnectionListioner();
            } else {
                if (GlobalApplication.tabConnectionlisteners != null) {
                    GlobalApplication.tabConnectionlisteners.add(tabCoonectionListiner);
                }
                notifyState(tabCoonectionListiner);
            }
        }


    }

    public void removeListener(TabConnectionListener tabCoonectionListiner){
        if(tabCoonectionListiner != null && GlobalApplication.tabConnectionlisteners != null){
            GlobalApplication.tabConnectionlisteners.remove(tabCoonectionListiner);
        }
    }

    public void notifyState(TabConnectionListener tabCoonectionListiner){
        if(tabCoonectionListiner != null){
            tabCoonectionListiner.tabConnectionStatus(GlobalApplication.isCloudConnected);
        }
    }

    private void cloudAndTabConnectionListioner(){
        try{
            // With no signed-in user, getCurrentUser() returns null, so this throws and the catch
            // below only prints the trace, leaving no watch installed.
            String uId = GlobalApplication.mAuth.getCurrentUser().getUid();
            if (uId != null) {
                cloudRef = GlobalApplication.firebaseRef
                        .child("mqttMaster")
                        .child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .child("online");

                cloudOnlineStausListener = cloudRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A null or absent online value triggers nothing, not even the cleanup
                        // below.
                        if (dataSnapshot.getValue() != null) {
                            if (GlobalApplication.tabConnectionlisteners.size() > 0) {
                                for (TabConnectionListener tabCoonectionListiner : GlobalApplication.tabConnectionlisteners) {
                                    if (tabCoonectionListiner != null) {
                                        tabCoonectionListiner.tabConnectionStatus(GlobalApplication.isCloudConnected);
                                    }
                                }


                            } else {
                                // Resetting the set to null makes the next addListener start a new
                                // watch.
                                GlobalApplication.tabConnectionlisteners = null;
                                cloudRef.removeEventListener(cloudOnlineStausListener);

                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }catch (Exception ex){

            ex.printStackTrace();

        }

    }

    /**
     * Receives GlobalApplication.isCloudConnected whenever the watch fires, and on each
     * registration after the first.
     */
    public interface TabConnectionListener{
        public void tabConnectionStatus(boolean status);
    }
}
