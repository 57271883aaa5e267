/*
 * Reads every stored Shortcut row with an unfiltered ReactiveAndroid select and returns the
 * fetched list.
 */
package com.welmeno.deft.android.dataHelper;

import com.reactiveandroid.query.Select;
import com.welmeno.deft.android.model.Shortcut;

import java.util.List;

public class ShortcutDataHelper {

    public static List<Shortcut> getShortcutList() {
        return Select.from(Shortcut.class).fetch();
    }
}
