/*
 * Resolves Firebase references for remotes: the remote root node, the signed-in user's subtree
 * under it keyed by UID, and one remote's child by id. Per-user lookups return null when nobody is
 * signed in, and a null id also yields null.
 */
package com.welmeno.deft.android.databaseReferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;

public class RemoteRef {
    public static String remoteNameKey = "remoteName";
    public static String remoteRootKey = "remote";
    public static String remoteTypeKey = "remoteType";

    public static DatabaseReference getRemoteRootRef(){
        return GlobalApplication.firebaseRef.child(remoteRootKey);
    }

    public static DatabaseReference getRemoteRef(){

        if(FirebaseAuth.getInstance().getCurrentUser() == null){
            return null;
        }

        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        return getRemoteRootRef().child(userId);
    }

    public static DatabaseReference getRemoteRefById(String id){

        if(id == null){
            return  null;
        }
        // This check and the return each call getRemoteRef again, so the current user is read
        // twice more.
        if(getRemoteRef()== null){
            return null;
        }

        return getRemoteRef().child(id);
    }
}
