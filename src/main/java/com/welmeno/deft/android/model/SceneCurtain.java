/*
 * Another empty Serializable type with no fields or methods, so an instance carries nothing but
 * its class.
 */
package com.welmeno.deft.android.model;

import java.io.Serializable;

public class SceneCurtain implements Serializable {
}
