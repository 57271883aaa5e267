/*
 * Builds Firebase Realtime Database references under the ApplianceDetails node of the
 * application's shared root reference, keyed by the signed-in user's UID.
 */
package com.welmeno.deft.android.databaseReferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;

public class ApplianceRef {

    public static String applianceRootNode = "ApplianceDetails";

    public static DatabaseReference getAppliancesRootRef(){
        return GlobalApplication.firebaseRef.child(applianceRootNode);
    }

    public static DatabaseReference getApplianceRef(){
        DatabaseReference appliancesRootRef = getAppliancesRootRef();

        // Without a signed-in user there is no UID to key on, so null is returned and callers must
        // handle it.
        if(FirebaseAuth.getInstance().getCurrentUser() == null){
            return null;
        }

        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        return  appliancesRootRef.child(userId);
    }

}
