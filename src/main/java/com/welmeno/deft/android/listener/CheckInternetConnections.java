/*
 * Keeps a process-wide set of connectivity listeners in GlobalApplication and tells them whether
 * the device is online. The first registration starts a watch on Firebase's .info/connected node.
 * When that node reports true, every listener hears true; when it reports false, checkStatus
 * probes an HTTP endpoint on a background thread before notifying. Later registrations are added
 * under a lock on the shared set and told the current GlobalApplication.isMobileConnected value at
 * once. When a change arrives with no listeners left, the set is reset to null and the watch
 * removed, so the next addListener starts it again.
 */
package com.welmeno.deft.android.listener;

import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class CheckInternetConnections {

    private String TAG = CheckInternetConnections.class.getSimpleName();
    /** Default SharedPreferences key of the sensor-log server probed when Firebase reports offline ("host:port"). */
    public static final String STATUS_HOST_KEY = "smartsenselog_host";

    /**
     * Reference and callback of the .info/connected watch, kept so the callback can unregister
     * itself.
     */
    private DatabaseReference connectedRef;
    private ValueEventListener valueEventListener;

    /**
     * Both the set and the listener must be non-null to take the add-and-notify branch; otherwise
     * a new set replaces GlobalApplication.internetListener, holds this listener, and a fresh
     * watch starts, whose first callback supplies the initial status.
     */
    public void addListener(InternetConnectionListener internetListener){
        if(GlobalApplication.internetListener != null && internetListener != null){
            synchronized (GlobalApplication.internetListener) {
                GlobalApplication.internetListener.add(internetListener);
            }
            notifyState(internetListener);
        }else{
            GlobalApplication.internetListener = new HashSet<>();
            GlobalApplication.internetListener.add(internetListener);
            checkMobileConnection();

        }

    }

    public void notifyState(InternetConnectionListener internetListener){
        if(internetListener != null){
            internetListener.internetConnectionStatus(GlobalApplication.isMobileConnected);

        }
    }

    public void removeListener(InternetConnectionListener internetListener){
        if(internetListener != null && GlobalApplication.internetListener != null){
            synchronized (GlobalApplication.internetListener) {
                GlobalApplication.internetListener.remove(internetListener);
            }
        }
    }


    /**
     * Copies the shared set while holding its lock, so the worker thread iterates a private array
     * while other threads add or remove listeners; a null set yields an empty array.
     */
    private InternetConnectionListener[] snapshotListeners() {
        Set<InternetConnectionListener> listeners = GlobalApplication.internetListener;
        if (listeners == null) return new InternetConnectionListener[0];
        synchronized (listeners) {
            return listeners.toArray(new InternetConnectionListener[0]);
        }
    }

    private void checkMobileConnection(){
        // .info/connected is Firebase's client-side flag for whether this app currently holds a
        // connection to the database server.
        connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        valueEventListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if(snapshot.exists() && snapshot.getValue() != null) {
                    Boolean isFirebaseConnected = snapshot.getValue(Boolean.class);
                    // Overwrites the shared flag on every change; a false here stays false unless
                    // the HTTP probe later gets a 200.
                    GlobalApplication.isMobileConnected = isFirebaseConnected.booleanValue();
                    Log.d("" + TAG, "info/connected status : " + GlobalApplication.isMobileConnected);

                    if(GlobalApplication.internetListener != null && GlobalApplication.internetListener.size() > 0) {
                        if(GlobalApplication.isMobileConnected){
                            if (GlobalApplication.internetListener != null) {
                                for (InternetConnectionListener connectionListener : GlobalApplication.internetListener) {
                                    if (connectionListener != null) {
                                        connectionListener.internetConnectionStatus(GlobalApplication.isMobileConnected);
                                    }
                                }
                            }

                        }else{
                            // On false, listeners are not notified here; checkStatus notifies them
                            // once its probe finishes.
                            checkStatus();
                        }

                    }else {
                        // No listeners remain: clearing the set makes the next addListener take
                        // its first-registration branch and re-create the watch.
                        GlobalApplication.internetListener = null;
                        connectedRef.removeEventListener(valueEventListener);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }


    public void checkStatus()
    {
        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Host and port come from the default SharedPreferences under STATUS_HOST_KEY,
                    // falling back to the literal default; the path and query string are fixed.
                    String statusurl = "http://" + PreferenceManager.getDefaultSharedPreferences(GlobalApplication.context)
                            .getString(STATUS_HOST_KEY, "203.0.113.10:3000") + "/smartsenselog?sensorId=" + "sS00001" + "&count=" + 0;


                    URL url = null;
                    try {

                        url = new URL(statusurl.trim());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        return;
                    }

                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        connection.setRequestMethod("GET");
                        // Connect attempts give up after 5000 ms, which surfaces as an IOException
                        // from getResponseCode and lands in the catch below.
                        connection.setConnectTimeout(5000); //set timeout to 5 seconds
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    }
                    try {
                        int responsecode = connection.getResponseCode();
                        // Only an HTTP 200 sets the flag to true; any other code, say 503, leaves
                        // the false set by the Firebase callback, and listeners are notified
                        // either way.
                        if (responsecode == HttpURLConnection.HTTP_OK)
                        {
                            GlobalApplication.isMobileConnected = true;
                        }
                        if (GlobalApplication.internetListener!=null){
                            // Listeners are called on this worker thread, not the main thread, so
                            // any UI work they do has to be posted back to it.
                            for(InternetConnectionListener internetListener: snapshotListeners()){
                                if(internetListener != null){
                                    internetListener.internetConnectionStatus(GlobalApplication.isMobileConnected);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // A failed request still notifies everyone with the current, unchanged
                        // flag.
                        if (GlobalApplication.internetListener!=null){
                            for(InternetConnectionListener internetListener: snapshotListeners()){
                                if(internetListener != null){
                                    internetListener.internetConnectionStatus(GlobalApplication.isMobileConnected);
                                }
                            }
                        }
                        e.printStackTrace();
                    } finally {
                        connection.disconnect();
                    }
                }
            }).start();
        }catch (Exception ex)
        {
            // Reached only if creating or starting the thread throws; listeners then get the
            // current flag directly.
            Log.d("Message", "Exception --- : " + ex.getMessage());
            if (GlobalApplication.internetListener!=null){
                for(InternetConnectionListener internetListener: GlobalApplication.internetListener){
                    if(internetListener != null){
                        internetListener.internetConnectionStatus(GlobalApplication.isMobileConnected);
                    }
                }
            }
        }


    }

    /**
     * Callback for connectivity changes; it receives the current value of
     * GlobalApplication.isMobileConnected.
     */
    public interface InternetConnectionListener{
        void internetConnectionStatus(boolean isConnected);
    }



}
