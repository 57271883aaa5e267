/*
 * Callback pair that reports whether a runtime permission was granted or denied.
 */
package com.welmeno.deft.android;

public interface RPResultListener {

    void onPermissionGranted();

    void onPermissionDenied();
}
