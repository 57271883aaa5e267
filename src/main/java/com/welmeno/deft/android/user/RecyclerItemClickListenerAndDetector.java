/*
 * A RecyclerItemClickListener subclass whose constructor only passes its context and item-click
 * listener to the parent.
 */
package com.welmeno.deft.android.user;

import android.content.Context;

public class RecyclerItemClickListenerAndDetector extends RecyclerItemClickListener {

    public RecyclerItemClickListenerAndDetector(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}
