/*
 * Entry screen that either sends the user on to the home or login screen or shows a four-slide
 * animated tour. init reads the stored flags and routes first, then builds the slides. Skip and
 * done both record the tour as seen and open login, so a later launch without a user goes straight
 * to login.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.tutorial.AppTour;
import com.welmeno.deft.android.tutorial.MaterialSlide;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class MainActivity extends AppTour {
    private SharedPreferences preferences;
    private boolean isDemoGiven;

    private String TAG = MainActivity.class.getSimpleName();
    private FirebaseAuth mAuth = GlobalApplication.mAuth;

    @Override
    public void init(Bundle savedInstanceState) {
        // The GIF backgrounds are loaded only on Lollipop and newer; on older devices, or if a
        // load throws, the background fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                firstBackground = new GifDrawable(getResources(), R.drawable.deftcurtain);
                secondBackground = new GifDrawable(getResources(), R.drawable.light);
                thirdBackground = new GifDrawable(getResources(), R.drawable.fan);
                forthBackground = new GifDrawable(getResources(), R.drawable.deft_tv);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Holds the isDemoGiven flag and the first-launch flag named by
        // R.string.appFirstTimeOpend.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        isDemoGiven = preferences.getBoolean("isDemoGiven", false);

        // Routing runs before the slides are built. When it starts another activity and finishes,
        // the rest of init still runs.
        goToNextPAge();
        // Instance of slides
        MaterialSlide slide1 = MaterialSlide.newInstance(0, "", "", -1, -1);
        MaterialSlide slide2 = MaterialSlide.newInstance(0, "", "", 0, 0);
        MaterialSlide slide3 = MaterialSlide.newInstance(0, "", "", 0, 0);

        MaterialSlide slide4 = MaterialSlide.newInstance(0, "", "", 0, 0);

        // Add slides
        addSlide(slide1, firstBackground);
        addSlide(slide2, secondBackground);
        addSlide(slide3, thirdBackground);
        addSlide(slide4, forthBackground);
        setSkipButtonTextColor(Color.WHITE);

        setNextButtonColorToWhite();
        setDoneButtonTextColor(Color.WHITE);

    }

    GifDrawable firstBackground;
    GifDrawable secondBackground;
    GifDrawable thirdBackground;
    GifDrawable forthBackground;

    /**
     * On the very first launch with a user signed in, the flag is cleared and the user is signed
     * out, so the tour shows. On later launches a signed-in user goes to HomeActivity, but only
     * once GlobalApplication.isActiveAndroidinitiat is true; otherwise the tour shows. With no
     * user, the first-launch flag is cleared and login opens only if the tour was seen before.
     */
    private void goToNextPAge() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Boolean isFirstTime = preferences.getBoolean(getResources().getString(R.string.appFirstTimeOpend), true);
            if (isFirstTime) {
                preferences.edit().putBoolean(getResources().getString(R.string.appFirstTimeOpend), false).commit();
                FirebaseAuth.getInstance().signOut();
            } else {
                FirebaseUser currentUser = mAuth.getCurrentUser();
                if (currentUser != null) {
                    if (currentUser.getUid() != null) {
                        if (GlobalApplication.isActiveAndroidinitiat) {
                            Intent actIntent = new Intent(MainActivity.this, HomeActivity.class);
                            startActivity(actIntent);
                            finish();
                        }
                    }
                }
            }
        } else {
            Boolean isFirstTime = preferences.getBoolean(getResources().getString(R.string.appFirstTimeOpend), true);
            if (isFirstTime) {
                preferences.edit().putBoolean(getResources().getString(R.string.appFirstTimeOpend), false).commit();
            }
            if (isDemoGiven) {
                gotoLoginPage();
            }
        }
    }

    /**
     * Written with commit, so the flag is stored before the login screen opens.
     */
    private void setDemoStatus() {
        if (preferences != null) {
            preferences.edit().putBoolean("isDemoGiven", true).commit();
        }
    }

    /**
     * Starts login and finishes this activity, so back does not return to the tour.
     */
    private void gotoLoginPage() {
        Intent intent = new Intent(MainActivity.this, Login.class);
        startActivity(intent);
        setCurrentSlide(4);
        finish();
    }


    final DatabaseReference localRef = GlobalApplication.firebaseRef;

    /**
     * Skipping counts as having seen the tour, the same as finishing it.
     */
    @Override
    public void onSkipPressed() {
        setDemoStatus();
        gotoLoginPage();
    }

    @Override
    public void onDonePressed() {
        setDemoStatus();
        gotoLoginPage();
    }

}
