/*
 * Static helpers that request runtime permissions through ActivityCompat, check whether one is
 * granted, and turn a grant-result array into RPResultListener calls.
 */
package com.welmeno.deft.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class RuntimePermissionUtil {

    private RuntimePermissionUtil(){}

    /**
     * Calls the listener once per entry, in array order, so a request for two permissions with one
     * denied fires onPermissionGranted and onPermissionDenied once each; an empty array, as from a
     * cancelled request, fires nothing.
     */
    public static void onRequestPermissionsResult(int[] grantResults,RPResultListener rpResultListener){
        if(grantResults.length>0){
            for(int grantResult: grantResults){
                if(grantResult== PackageManager.PERMISSION_GRANTED){
                    rpResultListener.onPermissionGranted();
                }else{
                    rpResultListener.onPermissionDenied();
                }
            }
        }
    }

    public static void requestPermission(Activity activity,String[] permissions,int requestCode){
        ActivityCompat.requestPermissions(activity,permissions,requestCode);
    }

    public static void requestPermission(Activity activity,String permission,int requestCode){
        ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
    }

    public static boolean checkPermissonGranted(Context context,String permission){
        return ActivityCompat.checkSelfPermission(context,permission)==PackageManager.PERMISSION_GRANTED;

    }
}
