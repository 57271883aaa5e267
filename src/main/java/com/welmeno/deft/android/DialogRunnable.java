package com.welmeno.deft.android;

import android.content.Context;

/**
 * Closes the wait dialogs of its host, a RunnableDialogInterface, when run (posted with a delay).
 */
public class DialogRunnable implements Runnable {

    private Context context;

    public DialogRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        ((RunnableDialogInterface) context).closeDailog();
    }
}
