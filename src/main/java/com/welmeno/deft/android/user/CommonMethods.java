/*
 * Gathers static and instance helpers for the user screens. It covers recursive enabling of view
 * trees, and string formatting for names, numbers, device commands and timestamps. It seeds a
 * user's remote-control key records in the Realtime Database under
 * remoteKey1/<uid>/<IRId>/<remoteId>/<keyId>, one record per key, reporting failures only through
 * a toast. It also builds progress and delete-confirmation dialogs and checks whether a named
 * background service is running.
 */
package com.welmeno.deft.android.user;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.Util.DeleteDialogInterface;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CommonMethods
{
    /**
     * Walks the view tree depth first, so every descendant, not just direct children, gets the
     * same enabled state. The group passed in keeps its own state.
     */
    public static void disableEnableView(boolean enable, ViewGroup viewGroup)
    {
        DatabaseReference firebaseRef = GlobalApplication.firebaseRef;

        try
        {

            for (int i = 0; i < viewGroup.getChildCount(); i++)
            {
                View child = viewGroup.getChildAt(i);
                child.setEnabled(enable);
                if (child instanceof ViewGroup)
                {
                    disableEnableView(enable, (ViewGroup) child);
                }
            }
        } catch (Exception e)
        {
            // @Info : Notification logger - Error
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null)
            {
                // Each failure gets its own node keyed by the current time in milliseconds,
                // holding only the exception message.
                firebaseRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis()))
                        .setValue(e.getMessage());
            }
        }
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO wORLD" becomes "Hello
     * world". Null and the empty string come back unchanged.
     */
    public static String convertToFirstCapital(String text)
    {
        if (text != null && !text.equals(""))
        {
            return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
        }

        return text;
    }

    /**
     * Zero-pads to at least width digits: (7, 3) gives "007". A wider value is not cut, so (12345,
     * 3) gives "12345".
     */
    public static String convertIntToString(int i, int width)
    {
        return String.format("%0" + width + "d", i);
    }

    /**
     * Joins the fields with colons between a fixed prefix and suffix, giving
     * $g:<command>:<irId>:<smokeValue>:0100#. The fields are inserted as given, without padding or
     * checks.
     */
    public static String getSmokeSensorThresholdCommand(String command, String irId, String smokeValue)
    {
        return "$g"+ ":" + command + ":" + irId + ":" + smokeValue + ":0100#";
    }

    public static String getDateTimeFromTimestamp(long timestamp)
    {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(mCalendar.getTimeInMillis()) );
        // Formats the timestamp in the default time zone and locale as 12-hour hours and minutes
        // with an AM/PM marker, then day of month and full month name, with no year and a trailing
        // space.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a dd MMMM ",Locale.getDefault());

        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Seeds one placeholder record per key for a remote. The key count comes from the key-label
     * array matching remoteType, or is 30 for any other type. A null remoteType or a non-numeric
     * remoteId throws before anything is written, and the message is shown as a toast.
     */
    public static void addREmoteKeys(Context context, Map mappedData)
    {
        try
        {
            DatabaseReference firebaserefrance = GlobalApplication.firebaseRef.child("remoteKey1").
                    child(""+FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child(""+mappedData.get("IRId")).
                    child(""+mappedData.get("remoteId"));

            int size = 0;

            // DVD and Music System share one key list, as do SETTOP BOX and TV. The comparisons
            // are exact and case-sensitive.
            if(mappedData.get("remoteType").equals("DVD") || mappedData.get("remoteType").equals("Music System"))
            {
                size = GlobalApplication.WIFINITY_DVD_KEYS.length;
            }
            else
            if(mappedData.get("remoteType").equals("MOOD LIGHT"))
            {
                size = GlobalApplication.WIFINITY_MOOD_KEYS.length;
            }
            else
            if(mappedData.get("remoteType").equals("SETTOP BOX") || mappedData.get("remoteType").equals("TV"))
            {
                size = GlobalApplication.WIFINITY_SETTOP_BOX_KEYS.length;
            }
            else
            if(mappedData.get("remoteType").equals("AC"))
            {
                size = GlobalApplication.WIFINITY_AC_KEYS.length;
            }
            else
            if(mappedData.get("remoteType").equals("PROJECTOR"))
            {
                size = GlobalApplication.WIFINITY_PROJECTOR_KEYS.length;
            }
            else
            if(mappedData.get("remoteType").equals("LED Strip"))
            {
                size = GlobalApplication.LED_STRIP_30.length;
            }
            else
           if(mappedData.get("remoteType").equals("FAN"))
            {
                size = GlobalApplication.FAN_REMOTE_KEYS.length;
            }
            else
            {
                size = 30;
            }

            // One map is reused for every key: the fixed fields are set once, and keyTag, keyid,
            // command and keyRecordCommand are overwritten on each pass. For a type outside the
            // listed ones keyTag is never set, so those 30 records carry no keyTag.
            Map firebaseData = new HashMap();

            firebaseData.put("irid", ""+mappedData.get("IRId"));
            firebaseData.put("isAdded", false);
            firebaseData.put("isRecorded", false);
            firebaseData.put("isStatic", false);
            firebaseData.put("newKeyName", "");
            firebaseData.put("oldKeyName", "");
            firebaseData.put("remoteId", ""+mappedData.get("remoteId"));
            firebaseData.put("uid", ""+ FirebaseAuth.getInstance().getCurrentUser().getUid());

            for(int i = 0; i < size; i++)
            {
            	int keyNumber = 0;

            	// key ids skip one number from index 13 onwards
            	if(!(i < 10 || i < 13))
                {
                    keyNumber = i+1;
                }
                else
					keyNumber = i;

                if(mappedData.get("remoteType").equals("DVD") || mappedData.get("remoteType").equals("Music System"))
                {
                    firebaseData.put("keyTag", ""+GlobalApplication.WIFINITY_DVD_KEYS[i]);
                }
                else
                if(mappedData.get("remoteType").equals("MOOD LIGHT"))
                {
                    firebaseData.put("keyTag", ""+GlobalApplication.WIFINITY_MOOD_KEYS[i]);
                }
                else
                if(mappedData.get("remoteType").equals("SETTOP BOX") || mappedData.get("remoteType").equals("TV"))
                {
                    firebaseData.put("keyTag", ""+GlobalApplication.WIFINITY_SETTOP_BOX_KEYS[i]);
                }
                else
                if(mappedData.get("remoteType").equals("AC"))
                {
                    firebaseData.put("keyTag", ""+GlobalApplication.WIFINITY_AC_KEYS[i]);
                }
                else
                if(mappedData.get("remoteType").equals("PROJECTOR"))
                {
                    firebaseData.put("keyTag", ""+GlobalApplication.WIFINITY_PROJECTOR_KEYS[i]);
                }
                else
                if(mappedData.get("remoteType").equals("LED Strip"))
                {
                    firebaseData.put("keyTag", ""+GlobalApplication.LED_STRIP_30[i]);
                }
                else
                if(mappedData.get("remoteType").equals("FAN"))
                {
                    firebaseData.put("keyTag", ""+GlobalApplication.FAN_REMOTE_KEYS[i]);
                }


                StringBuffer keyRecordCommand = new StringBuffer("");
                StringBuffer keyId = new StringBuffer();

                keyId.append(String.format("%03d",keyNumber));
                // remoteId is parsed as an integer and padded to three digits, so "5" becomes
                // "005". With key id 014 the record command built below is I0005014F.
                String remoteId = String.format("%03d", Integer.parseInt(""+mappedData.get("remoteId")));

                firebaseData.put("keyid", ""+keyId);

                keyRecordCommand = keyRecordCommand.append("I0"+remoteId+""+keyId+"F");

                // Every seeded key gets this same fixed command value.
                StringBuffer commandBuffer = new StringBuffer("aa");

                firebaseData.put("command", ""+commandBuffer.toString());
                firebaseData.put("keyRecordCommand", ""+keyRecordCommand.toString());

                // The key id is the child name, so seeding the same remote again overwrites the
                // same records instead of adding new ones.
                firebaserefrance.child(""+keyId).setValue(firebaseData);
            }
        }
        catch (Exception e)
        {
            Toast.makeText(context, "addRemoteKey() : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes records for a given key list instead of a fixed count; each entry supplies keyTag,
     * keyid, keyName (stored as newKeyName) and command. keyid is used as given, unpadded, both as
     * the child name and inside the record command: remoteId "12" with keyid "007" gives
     * I0012007F. An entry without keyTag or command stores the text "null" there.
     */
    public static void addREmoteKeys(Context context, Map mappedData, ArrayList<Map<String,String>>arrayofMap)
    {
        try
        {
            DatabaseReference firebaserefrance = GlobalApplication.firebaseRef.child("remoteKey1").
                    child(""+FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child(""+mappedData.get("IRId")).
                    child(""+mappedData.get("remoteId"));

            Map firebaseData = new HashMap();

            firebaseData.put("irid", ""+mappedData.get("IRId"));
            firebaseData.put("isAdded", false);
            firebaseData.put("isRecorded", false);
            firebaseData.put("isStatic", false);
            firebaseData.put("newKeyName", "");
            firebaseData.put("oldKeyName", "");
            firebaseData.put("remoteId", ""+mappedData.get("remoteId"));
            firebaseData.put("uid", ""+ FirebaseAuth.getInstance().getCurrentUser().getUid());

            String remoteId = String.format("%03d", Integer.parseInt(""+mappedData.get("remoteId")));

            for(int i = 0; i < arrayofMap.size(); i++)
            {
                firebaseData.put("keyTag", ""+arrayofMap.get(i).get("keyTag"));
                firebaseData.put("keyid", arrayofMap.get(i).get("keyid"));
                firebaseData.put("newKeyName", arrayofMap.get(i).get("keyName"));

                StringBuffer keyRecordCommand = new StringBuffer("");

                keyRecordCommand = keyRecordCommand.append("I0"+remoteId+""+arrayofMap.get(i).get("keyid")+"F");

                StringBuffer commandBuffer = new StringBuffer(""+arrayofMap.get(i).get("command"));

                firebaseData.put("command", ""+commandBuffer.toString());
                firebaseData.put("keyRecordCommand", ""+keyRecordCommand.toString());

                firebaserefrance.child(""+arrayofMap.get(i).get("keyid")).setValue(firebaseData);
            }
        }
        catch (Exception e)
        {
            Toast.makeText(context, "addRemoteKey() : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void showCloudConnectionDialog(Context context)
    {
    }

    /**
     * Builds a slow spinning loader with a wait message that neither the back key nor an outside
     * touch can dismiss, so the caller has to dismiss it.
     */
    public SimpleArcDialog getDialog(Context context)
    {
        SimpleArcDialog mDialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);

        mDialog.setConfiguration(configuration);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        return mDialog;
    }

    /**
     * Returns true as soon as any running-service entry has exactly this fully qualified class
     * name; only the class name is compared.
     */
    public boolean checkService(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE))
        {
            if ("com.welmeno.deft.android.Offline.SocketCommunicationService".equals(runningServiceInfo.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same loader as getDialog(Context), except that the back key or a touch outside closes it.
     */
    public static SimpleArcDialog getArcDialog(Context context)
    {
        SimpleArcDialog mDialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);

        mDialog.setConfiguration(configuration);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        return mDialog;
    }

    /**
     * The context must implement DeleteDialogInterface. The casts happen only when a button is
     * pressed, so a context that does not implement it throws at that moment. With message
     * "Delete" and itemName "Fan" the text reads "Delete Fan ?".
     */
    public Dialog getDialog(Context context, String itemName, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title+"  ");
        builder.setMessage(message +" " +itemName+ " ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
                {
                    ((DeleteDialogInterface)context).deleteOk();
                }
            }
        );


        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ((DeleteDialogInterface)context).deleteCancel();
            }
        }
        );

        Dialog dialog = builder.create();
        return dialog;
    }
}
