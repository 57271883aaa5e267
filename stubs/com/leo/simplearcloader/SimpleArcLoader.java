// Stand-in for com.leo.simplearcloader.SimpleArcLoader (simplearcloader library): the loader style and
// speed constants the wait dialogs are configured with. Draws nothing. Written from this project's callers.
package com.leo.simplearcloader;

public class SimpleArcLoader {

    public static final int SPEED_SLOW = 1;

    public enum STYLE {
        SIMPLE_ARC,
        COMPLETE_ARC
    }
}
