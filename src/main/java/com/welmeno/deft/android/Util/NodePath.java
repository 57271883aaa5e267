/*
 * Builds scheduler database path strings from an id and either a state or a times value, and
 * returns null when either argument is null.
 */
package com.welmeno.deft.android.Util;

public class NodePath {

    public static String getSchedulerTime_State_Path(String id, String state) {

        if (state == null || id == null)
            return null;

        // For example, id "5" with state "on" gives "/schedularTime/5/state/on".
        return "/schedularTime/" + id + "/state/" + state;
    }

    public static String getSchedulerTime_times_Path(String id, String times) {

        if (times == null || id == null)
            return null;

        return "/schedularTime/" + id + "/times/" + times;
    }
}
