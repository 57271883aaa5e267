/*
 * An empty Serializable type: it has no fields, so serializing it stores only its class.
 */
package com.welmeno.deft.android.model;

import java.io.Serializable;

public class SceneAppliance implements Serializable {
}
