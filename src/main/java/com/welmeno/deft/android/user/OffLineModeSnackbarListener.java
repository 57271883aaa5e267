/*
 * Passes the enable flag and the view group straight to CommonMethods.disableEnableView and adds
 * nothing of its own.
 */
package com.welmeno.deft.android.user;

import android.view.ViewGroup;

public class OffLineModeSnackbarListener {

    public static void disableEnableView(boolean enable, ViewGroup viewGroup) {
        CommonMethods.disableEnableView(enable, viewGroup);
    }
}
