package com.welmeno.deft.android.dataHelper;

public class ShortcutDataHelper {
}
