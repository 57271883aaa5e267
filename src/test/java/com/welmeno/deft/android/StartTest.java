/*
 * Robolectric tests of the start and account screens: the intro tour, log in with remembered
 * profiles, sign up, password reset, the saved-profile spinner, routing of a signed-in start, and
 * messaging tokens at log in and log out. Each test builds activities with TestSupport's start,
 * drives views by id and drains the main looper. It then checks the next started intent, toasts,
 * dialogs, preferences, the Customer singleton or values in the database tree. typeLogin and logIn
 * share the filling of the log-in form.
 */
package com.welmeno.deft.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.welmeno.deft.android.Service.FCMMessagingService;
import com.welmeno.deft.android.activity.AddUserDetails;
import com.welmeno.deft.android.activity.HomeActivity;
import com.welmeno.deft.android.activity.Login;
import com.welmeno.deft.android.activity.MainActivity;
import com.welmeno.deft.android.model.Customer;
import com.welmeno.deft.android.user.ComplexPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Intro, log in, sign up, password reset, saved profiles, routing, log out. */
public class StartTest extends TestSupport {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens a fresh Login screen and fills both fields without submitting, so the caller decides
     * when log in is pressed.
     */
    private static Login typeLogin(String email, String password) {
        Login login = start(Login.class, new Intent());
        ((EditText) login.findViewById(R.id.etCustomerEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etCustomerPassword)).setText(password);
        return login;
    }

    @Test
    public void introSkipOpensLoginAndLaterStartsGoStraightThere() {
        MainActivity intro = start(MainActivity.class, new Intent());
        assertEquals(4, ((ViewPager) intro.findViewById(R.id.tourPager)).getAdapter().getCount());
        intro.findViewById(R.id.tourSkip).performClick();
        // Skipping stores isDemoGiven in the default preferences; the second start below is then
        // expected to go to Login and finish itself at once.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("isDemoGiven", false));
        assertEquals(Login.class.getName(), nextStarted(intro).getComponent().getClassName());

        MainActivity again = start(MainActivity.class, new Intent());
        assertEquals(Login.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /**
     * Sets remember me as asked, submits the form and drains the looper so the sign-in result is
     * handled before the screen is returned.
     */
    private static Login logIn(String email, boolean rememberMe) {
        Login login = typeLogin(email, PASSWORD);
        ((android.widget.CheckBox) login.findViewById(R.id.checkBox_rememberMe)).setChecked(rememberMe);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        return login;
    }

    @Test
    public void logInOpensHomeStoresCustomerAndRemembersProfile() {
        Login login = logIn(EMAIL, true);
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(EMAIL, Customer.getCustomer().getLoggedInEmail());
        assertEquals(UID, Customer.getCustomer().getCustomerUUID());
        // With remember me checked, the profile is saved under the key user0.
        assertEquals(EMAIL, ComplexPreferences.getUserDetails(app(), "user0").getUserName());

        FirebaseAuth.seedAccount("b@example.com", PASSWORD, "uidB");
        FirebaseAuth.seedAccount("c@example.com", PASSWORD, "uidC");
        logIn("b@example.com", true);
        logIn(EMAIL, false);
        logIn("c@example.com", true);
        // Trace: the latest remembered account, c, is expected in user0 and the one before it, b,
        // in user1. This holds only if the log in with remember me off did not push EMAIL into the
        // saved slots.
        assertEquals("b@example.com", ComplexPreferences.getUserDetails(app(), "user1").getUserName());
        assertEquals("c@example.com", ComplexPreferences.getUserDetails(app(), "user0").getUserName());
    }

    @Test
    public void wrongPasswordShowsErrorAndMalformedEmailIsRefused() {
        // EMAIL is seeded by TestSupport before each test, so only the password is wrong here.
        Login login = typeLogin(EMAIL, "wrong-one");
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        assertNull(nextStarted(login));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password is wrong"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        EditText email = login.findViewById(R.id.etCustomerEmail);
        // A malformed email sets an error on the email field itself, and again no screen starts.
        email.setText("not-an-email");
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals("email not in valid format", email.getError().toString());
        assertNull(nextStarted(login));
    }

    @Test
    public void signUpCreatesAccountThatCanLogIn() {
        Login login = start(Login.class, new Intent());
        // Pressing btnLogin1 only records an intent for AddUserDetails, so the test builds that
        // screen itself.
        login.findViewById(R.id.btnLogin1).performClick();
        assertEquals(AddUserDetails.class.getName(), nextStarted(login).getComponent().getClassName());

        AddUserDetails signUp = start(AddUserDetails.class, new Intent());
        ((EditText) signUp.findViewById(R.id.etUserName)).setText("Asha");
        ((EditText) signUp.findViewById(R.id.etUserEmail)).setText("asha@example.com");
        ((EditText) signUp.findViewById(R.id.etUserPassword)).setText("pass1234");
        signUp.findViewById(R.id.btnSignUp).performClick();
        idle();
        // After sign up no user is left signed in and the screen finishes, so the new account is
        // proven only by logging in with it below.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(signUp.isFinishing());

        Login again = typeLogin("asha@example.com", "pass1234");
        again.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals(HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // The name typed at sign up is read back from the tree under userdetials and the uid of
        // the now signed-in user.
        assertEquals("Asha", value("userdetials/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/name"));
    }

    @Test
    public void passwordResetShowsTheResult() {
        Login login = typeLogin(EMAIL, "");
        login.findViewById(R.id.change_pwd).performClick();
        idle();
        // The result appears as the message of an AlertDialog, read through android.R.id.message.
        // A seeded email gets the sent text and an unknown one gets the no-account text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("password reset email sent"));

        ((EditText) login.findViewById(R.id.etCustomerEmail)).setText("nobody@example.com");
        login.findViewById(R.id.change_pwd).performClick();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("no account"));
    }

    @Test
    public void savedProfileFillsEmailAndPassword() {
        logIn(EMAIL, true);
        FirebaseAuth.getInstance().signOut();
        // After sign out, a fresh Login screen offers the remembered profile in its spinner.
        Login login = start(Login.class, new Intent());
        Spinner spinner = login.findViewById(R.id.spinner);
        // The spinner has two entries with the saved profile at position 1; selecting that entry
        // fills both the email and the password fields.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        idle();
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.etCustomerEmail)).getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.etCustomerPassword)).getText().toString());
    }

    @Test
    public void signedInStartGoesToHome() {
        start(MainActivity.class, new Intent()); // the first start is recorded
        logIn(EMAIL, false); // log in opens the local database
        // With the intro already recorded and a user signed in, this start routes to HomeActivity
        // instead of Login.
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(HomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void messagingTokenIsAddedAtLogInRegisteredForASensorAndRemovedAtLogOut() {
        // t2 is already in the user's token list, so the test can see tok1 appended at log in and
        // removed at log out while t2 stays.
        String lists = "notificationDeviceToken/" + UID;
        put(lists + "/criticalNotificationDeviceToken", Collections.singletonList("t2"));
        // The sensor row for this uid keeps token and notificationSoundStatus as parallel lists.
        // Log in appends tok1 and false at matching positions.
        put("wifinitySensorDeviceToken/S00AB1", map("uid", UID, "token", Collections.singletonList("t2"),
                "notificationSoundStatus", Collections.singletonList(true)));
        // A room is seeded so the home screen opened after log out has one to select.
        put("roomDetails/" + UID + "/r1", map("roomId", "r1", "roomName", "hall"));
        // The service receives tok1 before log in, so log in has a token to add.
        Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("tok1");
        Login login = typeLogin(EMAIL, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals(Arrays.asList("t2", "tok1"), value(lists + "/criticalNotificationDeviceToken"));
        assertEquals(Arrays.asList("t2", "tok1"), value("wifinitySensorDeviceToken/S00AB1/token"));
        assertEquals(Arrays.asList(true, false), value("wifinitySensorDeviceToken/S00AB1/notificationSoundStatus"));

        // Logging out from the home options menu signs the user out, returns to Login and removes
        // tok1 while keeping t2.
        HomeActivity home = follow(login, HomeActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_logout));
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals(Collections.singletonList("t2"), value(lists + "/criticalNotificationDeviceToken"));

        // the next account in the same process gets its own room selected
        FirebaseAuth.seedAccount("b@example.com", PASSWORD, "uidB");
        put("roomDetails/uidB/b1", map("roomId", "b1", "roomName", "den"));
        // logIn returns the Login screen, and its next started intent opens Home. The room Home
        // selects is then read from GlobalApplication.roomID.
        start(HomeActivity.class, nextStarted(logIn("b@example.com", false)));
        assertEquals("b1", GlobalApplication.roomID);
    }
}
