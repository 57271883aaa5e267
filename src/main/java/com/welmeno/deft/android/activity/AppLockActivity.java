/*
 * Keeps the user on a plain "locked" screen while a per-user lock flag in the database is set, and
 * sends them to HomeActivity once the flag reads false. The listener added in onCreate is kept in
 * fields so onDestroy can remove it.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;

/**
 * Shown while the account is locked remotely (userApplicationLockStatus/&lt;uid&gt;/testApp2 is true);
 * returns to HomeActivity when the flag goes false.
 */
public class AppLockActivity extends AppCompatActivity {
    private String TAG = AppLockActivity.class.getSimpleName();
    private DatabaseReference lockRef;
    private ValueEventListener lockListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView messageTV = new TextView(this);
        messageTV.setText("The app is locked");
        setContentView(messageTV);
        // Needs a signed-in user, because the uid picks the flag node.
        lockRef = GlobalApplication.firebaseRef.child("userApplicationLockStatus").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("testApp2");
        lockListener = lockRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Only an explicit false unlocks; true or a missing node (null) keeps the screen.
                // The listener fires once with the current value right after it is added, so a
                // flag that is already false leaves at once.
                if (Boolean.FALSE.equals(snapshot.getValue(Boolean.class))) {
                    startActivity(new Intent(AppLockActivity.this, HomeActivity.class));
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops a later change from starting HomeActivity from a destroyed
        // screen.
        lockRef.removeEventListener(lockListener);
    }
}
