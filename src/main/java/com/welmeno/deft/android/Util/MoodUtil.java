/*
 * Declares an empty utility class with no fields or methods.
 */
package com.welmeno.deft.android.Util;

public class MoodUtil {
}
