/*
 * Declares NotificationAPI as an empty interface with no methods.
 */
package com.welmeno.deft.android;

public interface NotificationAPI {
}
