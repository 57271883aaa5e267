/*
 * Signs up a new account from the name, email and password fields, then writes the name under the
 * new user's uid in the database. A tap checks the fields, disables the button and starts account
 * creation. Its completion re-enables the button and either writes the name and closes the screen,
 * or shows the error. The name write signs the user out when it completes, so no session is left
 * open.
 */
package com.welmeno.deft.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;

/**
 * Sign-up: creates the account and stores the user's name under userdetials/<uid>.
 */
public class AddUserDetails extends AppCompatActivity {
    private String TAG = AddUserDetails.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_details);
        EditText nameET = findViewById(R.id.etUserName);
        EditText emailET = findViewById(R.id.etUserEmail);
        EditText passwordET = findViewById(R.id.etUserPassword);
        Button signUpBtn = findViewById(R.id.btnSignUp);
        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameET.getText().toString().trim();
                String email = emailET.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces stay part of it; the
                // name and email are trimmed.
                String password = passwordET.getText().toString();
                if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(AddUserDetails.this, "Enter name, email and password", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled while the request runs so repeated taps cannot start a second sign-up;
                // both outcomes re-enable it.
                signUpBtn.setEnabled(false);
                GlobalApplication.mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(AddUserDetails.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        signUpBtn.setEnabled(true);
                        if (task.isSuccessful()) {
                            // Firebase signs the new user in on creation. Signing out only inside
                            // this write's completion keeps that session while the name is
                            // written, and it runs whether the write succeeds or fails.
                            GlobalApplication.firebaseRef.child("userdetials").child(task.getResult().getUser().getUid()).child("name").setValue(name).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> written) {
                                    // the user logs in on the Login screen
                                    GlobalApplication.mAuth.signOut();
                                }
                            });
                            // Shown and finished right away, without waiting for the name write to
                            // complete.
                            Toast.makeText(AddUserDetails.this, "Account created, please log in", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // The empty-string prefix makes a null exception message show as the
                            // text "null".
                            Toast.makeText(AddUserDetails.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
