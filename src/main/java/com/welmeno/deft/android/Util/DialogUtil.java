/*
 * Returns the SimpleArcDialog that CommonMethods.getDialog builds for the given context.
 */
package com.welmeno.deft.android.Util;

import android.content.Context;

import com.leo.simplearcloader.SimpleArcDialog;
import com.welmeno.deft.android.user.CommonMethods;

public class DialogUtil {

    public SimpleArcDialog getSimpleArcDialog(Context context) {
        return new CommonMethods().getDialog(context);
    }
}
