package com.welmeno.deft.android;

import android.content.Context;

public class DialogRunnable implements Runnable {

    private Context context;

    public DialogRunnable(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (context instanceof RunnableDialogInterface) {
            ((RunnableDialogInterface) context).closeDailog();
        }
    }
}
