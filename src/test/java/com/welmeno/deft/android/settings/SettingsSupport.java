/*
 * Base for the settings-page tests. Before every test the user is signed in. The helpers start
 * Home and turn its pager to a page, then return the fragment of the wanted class. Clicks check
 * that the view is shown and then drain the main looper. Typing fills a plain field or the field
 * inside a material text layout. `later` moves the main looper's clock forward so that delayed
 * work runs.
 */
package com.welmeno.deft.android.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.activity.HomeActivity;

import org.junit.Before;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertTrue;

/** Shared steps of the settings-page tests: the Home page that hosts them, rows, pop-ups, forms. */
public abstract class SettingsSupport extends TestSupport {
    /**
     * Database node where the tests record the MQTT commands the screens send; each test compares
     * the recorded list, usually pairs of a command and "aa".
     */
    static final String MQTT = "mqtt/" + UID + "/applianceData/message";

    @Before
    public void user() {
        signIn();
    }


    /** The Home screen turned to a page (2 Settings, 3 Wifinity); returns that page's fragment. */
    static <F extends Fragment> F page(HomeActivity home, int index, Class<F> cls) {
        ((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(index);
        // Draining the looper after turning the pager lets it attach the page's fragment before
        // the search below.
        idle();
        // The first fragment of the requested class wins; a wrong page index or an unattached page
        // ends in the AssertionError rather than a null.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    static HomeActivity home() {
        return start(HomeActivity.class, new Intent());
    }

    static void click(View v) {
        // A view with no View parent (a window root or a detached view) passes without the
        // visibility check, because the instanceof test is false for it.
        assertTrue(v.isShown() || !(v.getParent() instanceof View));
        v.performClick();
        // Runs whatever the click posted, such as a started activity or a shown dialog, before the
        // caller checks the result.
        idle();
    }

    static void type(Activity a, int id, String text) {
        // The id may name an EditText or a TextInputLayout; for the layout, the text goes into its
        // inner EditText, and any other view type fails with a ClassCastException.
        View v = a.findViewById(id);
        (v instanceof EditText ? (EditText) v : ((com.google.android.material.textfield.TextInputLayout) v).getEditText()).setText(text);
    }

    static void later(int seconds) {
        // Runs main-looper tasks that fall due within the span, so later(5) fires anything posted
        // with a delay of up to 5000 ms.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
