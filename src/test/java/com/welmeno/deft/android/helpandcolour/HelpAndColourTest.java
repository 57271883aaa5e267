/*
 * Tests the help screen's call button with and without the CALL_PHONE permission, and the colour
 * plate's picker dialog. With the permission, the click is expected to start an ACTION_VIEW intent
 * for the support number. Without it, the click requests the permission, and a grant fed back by
 * hand starts an ACTION_DIAL intent for the same number. The colour test types a hex value into
 * the picker and checks the toast that reports it.
 */
package com.welmeno.deft.android.helpandcolour;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.activity.ColorPlateActivity;
import com.welmeno.deft.android.activity.HelpActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Calling support, the hex of a picked colour. */
public class HelpAndColourTest extends TestSupport {

    /**
     * The number both call tests expect in the started intent's data.
     */
    private static final Uri SUPPORT = Uri.parse("tel:5550100123");

    @Test
    public void callWithThePermissionOpensTheSupportNumber() {
        HelpActivity help = start(HelpActivity.class, new Intent());
        help.findViewById(R.id.call).performClick();
        Intent call = nextStarted(help);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(SUPPORT, call.getData());
    }

    @Test
    public void callWithoutThePermissionAsksForItAndDialsOnceGranted() {
        // Denied before the screen starts, so the click takes the permission-request path.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        HelpActivity help = start(HelpActivity.class, new Intent());
        help.findViewById(R.id.call).performClick();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(help).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric only records the request, so the grant is fed back by hand using the
        // recorded request code and permissions.
        help.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = nextStarted(help);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(SUPPORT, dial.getData());
    }

    @Test
    public void pickingAColourShowsItsHex() {
        ColorPlateActivity plate = start(ColorPlateActivity.class, new Intent());
        plate.findViewById(R.id.btn).performClick();
        idle();
        // The colour picker is expected to be the only fragment attached after the click.
        DialogFragment picker = (DialogFragment) plate.getSupportFragmentManager().getFragments().get(0);
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        EditText hex = dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        hex.requestFocus();
        // An ARGB value; the toast below reports it lowercased with a leading "#".
        hex.setText("FF336699");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Selected Color: #ff336699", ShadowToast.getTextOfLatestToast());
    }
}
