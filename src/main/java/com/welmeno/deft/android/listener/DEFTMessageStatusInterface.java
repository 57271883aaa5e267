/*
 * Callback signalling that a message update has finished.
 */
package com.welmeno.deft.android.listener;

public interface DEFTMessageStatusInterface {
    void messageUpdateCompleted();
}
