/*
 * Small helpers: a two-button confirmation dialog that reports the user's choice back to its
 * context, and list reuse and clearing.
 */
package com.welmeno.deft.android.Util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AllCommonOperation {

    public interface DialogConfirmationListener {
        void positiveResponse();

        void negativeResponse();
    }

    /**
     * The context must implement DialogConfirmationListener, or clicking either button throws
     * ClassCastException. The dialog is only created here; the caller shows it.
     */
    public static Dialog getDialog(final Context context, String title, String message, String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((DialogConfirmationListener) context).positiveResponse();
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((DialogConfirmationListener) context).negativeResponse();
            }
        });
        return builder.create();
    }

    /**
     * An ArrayList argument is emptied and returned as the same instance; any other list, null
     * included, gets a new empty ArrayList instead.
     */
    public ArrayList<String> arrayMemoryAllocation(List<String> list) {
        if (list instanceof ArrayList) {
            list.clear();
            return (ArrayList<String>) list;
        }
        return new ArrayList<>();
    }

    /**
     * A null list is ignored, so callers may pass fields that were never set.
     */
    public void arrayMemoryDeAllocation(List<?> list) {
        if (list != null) {
            list.clear();
        }
    }
}
