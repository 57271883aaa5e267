/*
 * Publishes a message string for the signed-in user by running a Realtime Database transaction on
 * mqtt/<uid>/applianceData/message and reporting the outcome to a listener. It then at once starts
 * a second transaction on the same node that writes a fixed value. The second transaction is
 * started without waiting for the first one's onComplete. Any exception thrown while building
 * either request is swallowed, and no callback is made.
 */
package com.welmeno.deft.android.user;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.welmeno.deft.android.GlobalApplication;

public class CommandHandling
{
    private Context context;
    /**
     * Taken from the application-wide database root when the object is built, so every path used
     * here hangs off that root.
     */
    private DatabaseReference localRef = GlobalApplication.firebaseRef;
    /**
     * Receives one messageSendCompleted call per publish, and only from the first transaction.
     */
    private CommandHandlingListener listener;

    public CommandHandling(Context context, CommandHandlingListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public void publishMessage(final String msg)
    {
        try
        {
            // The uid node scopes the message to the current Firebase user. getCurrentUser()
            // returns null when nobody is signed in, and the resulting exception lands in the
            // empty catch below.
            localRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("applianceData").child("message")
                    .runTransaction(new Transaction.Handler()
                    {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData mutableData)
                        {
                            // Both branches write msg, so whatever was stored before, null
                            // included, is replaced.
                            if (mutableData.getValue() == null)
                            {
                                mutableData.setValue(msg);
                            } else
                            {
                                mutableData.setValue(msg);
                            }

                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError error, boolean b, @Nullable DataSnapshot dataSnapshot)
                        {
                            // b is the committed flag. Success is reported only when there was no
                            // error and the transaction committed; an abort or a database error
                            // both give false.
                            if (error == null && b)
                                listener.messageSendCompleted(true);
                            else
                                listener.messageSendCompleted(false);
                        }
                    }
                    );

            // Reset the message slot right after publishing
            localRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").child("message")
                    .runTransaction(new Transaction.Handler()
                    {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData mutableData)
                        {
                            if (mutableData.getValue() == null)
                            {
                                mutableData.setValue("aa");
                            } else
                            {
                                mutableData.setValue("aa");
                            }

                            return Transaction.success(mutableData);
                        }

                        // The outcome of the reset write is never reported to the listener.
                        @Override
                        public void onComplete(@Nullable DatabaseError error, boolean b, @Nullable DataSnapshot dataSnapshot)
                        {

                        }
                    });
        } catch (Exception ignored)
        {
        }
    }


    interface CommandHandlingListener
    {
        void messageSendCompleted(boolean isSuccess);
    }

}
