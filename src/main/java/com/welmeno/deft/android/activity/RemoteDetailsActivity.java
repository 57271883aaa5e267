/*
 * Declares an empty Activity subclass with no behavior of its own.
 */
package com.welmeno.deft.android.activity;

import android.app.Activity;

public class RemoteDetailsActivity extends Activity {}
