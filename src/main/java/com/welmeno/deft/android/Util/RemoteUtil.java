/*
 * Chooses the realtime-database node that carries remote-control messages for the signed-in user,
 * and writes messages to it. getMsgReference uses a node named from the user id and the IR id when
 * that IR id starts with "I", and otherwise a shared per-user applianceData node.
 * sendRemoteMessage falls back to that choice when it is given no reference. It writes the message
 * and then writes "aa" to the same node. When the first write succeeds, it notifies the context
 * through DEFTMessageStatusInterface 700 ms later.
 */
package com.welmeno.deft.android.Util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.listener.DEFTMessageStatusInterface;
import com.welmeno.deft.android.model.RemoteDetails;

public class RemoteUtil {

    public DatabaseReference getMsgReference(RemoteDetails model) {

        DatabaseReference msgRefrence;
        // A null model or a null IR id falls through to the shared per-user node.
        if (model != null && model.getIRId() != null && model.getIRId().startsWith("I")) {
            msgRefrence = GlobalApplication.firebaseRef.child("wifinityMessage").child(FirebaseAuth.getInstance().getCurrentUser().getUid()+"_"+model.getIRId()).child("message");
        } else {
            msgRefrence = GlobalApplication.firebaseRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").child("message");
        }
        return msgRefrence;
    }

    public DatabaseReference getRemoteKeyValidationRef() {

        DatabaseReference msgRefrence = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");
        return msgRefrence;
    }

    public void sendRemoteMessage(final Context context, String msg, DatabaseReference msgReference, RemoteDetails model) {

        if (msgReference == null) {
            msgReference = getMsgReference(model);
        }

        // Messages are not sent for this one excluded account
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("EXCLUDED_USER_UID_PLACEHOLDER")) {
            msgReference.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Task listeners added without an executor run on the main thread, so this
                        // Handler posts to the main looper; the context must implement
                        // DEFTMessageStatusInterface or the cast throws ClassCastException.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ((DEFTMessageStatusInterface) context).messageUpdateCompleted();

                            }
                        }, 700);
                    } else {
                        // On failure the toast shows the exception's string form, and the
                        // completion callback is not called.
                        Toast.makeText(context, "" + task.getException(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // This write is issued right after msg without waiting for it, so "aa" is the last
            // value written to the node.
            msgReference.setValue("aa");
        }
    }
}
