/*
 * A DividerItemDecoration fixed to vertical-list orientation, built from a context alone.
 */
package com.welmeno.deft.android.user;

import android.content.Context;

public class SceneDividerItemDecoration extends DividerItemDecoration {

    public SceneDividerItemDecoration(Context context) {
        super(context, VERTICAL_LIST);
    }
}
