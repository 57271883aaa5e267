// Stand-in for com.google.android.libraries.places.api.Places (Google Places SDK): initialization only;
// nothing is looked up. Written from this project's callers.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
    }
}
