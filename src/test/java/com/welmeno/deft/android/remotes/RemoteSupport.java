package com.welmeno.deft.android.remotes;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.model.RemoteDetails;

import org.junit.Before;


/** Helpers of the remote tests (RemotesTest, RemoteKeysTest): a signed-in user, remote records. */
public abstract class RemoteSupport extends TestSupport {

    @Before
    public void user() {
        signIn();
    }


    /** The remote stored at a path, read back as the remote list gives it to the screens. */
    protected static RemoteDetails details(String path) {
        RemoteDetails[] out = new RemoteDetails[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue(RemoteDetails.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }
}
