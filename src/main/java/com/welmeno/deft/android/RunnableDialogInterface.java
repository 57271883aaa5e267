/*
 * Callback interface with a single no-argument method, closeDailog.
 */
package com.welmeno.deft.android;

public interface RunnableDialogInterface {
    void closeDailog();
}
