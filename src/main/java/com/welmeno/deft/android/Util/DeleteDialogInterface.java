/*
 * Declares two no-argument callbacks, deleteOk and deleteCancel, for implementing classes.
 */
package com.welmeno.deft.android.Util;

public interface DeleteDialogInterface {
    void deleteOk();
    void deleteCancel();

}
