/*
 * Checks how the game activity turns permission results into granted or denied messages for the
 * native utilities callback object, and when it opens DialogPermissionRationaleActivity instead.
 * It also checks what that dialog's buttons and back key do, and how DeviceUtilities asks for a
 * permission that is missing. Results are fed straight to onRequestPermissionsResult, and
 * Robolectric's activity shadow reports started activities and permission requests. A code 7
 * denial opens the dialog only when a rationale is flagged for the permission; the dialog then
 * sends the denial or asks again with the same code.
 */
package com.drarotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.drarotra.gcstartupactivity.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 2-4: permission results, the rationale dialog and permission requests. */
public class PermissionFlowTest extends EngineHarness
{
    /**
     * Location permission used with request code 7 throughout.
     */
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Takes any number of grant results, so a call with none sends an empty grant array.
     */
    private void result(int code, String permission, int... grants)
    {
        activity.onRequestPermissionsResult(code, new String[] { permission }, grants);
    }

    /** Denies request code 7 after an earlier denial and opens the rationale activity it starts. */
    private DialogPermissionRationaleActivity open_rationale()
    {
        // Makes the rationale check true for COARSE, which sends a code 7 denial to the dialog
        // instead of a Denied message.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        result(7, COARSE, DENIED);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the dialog from the exact intent the game activity started, so it gets the
        // request code extra.
        return Robolectric.buildActivity(DialogPermissionRationaleActivity.class, intent).setup().get();
    }

    // Job 2
    @Test
    public void a_granted_result_is_sent_with_its_request_code()
    {
        // The Granted payload is the request code as a string, here "2" for CAMERA.
        result(AndroidDangerousPermissions.CAMERA, Manifest.permission.CAMERA, GRANTED);
        assertEquals(Arrays.asList("onRequestPermissionsResultGranted"),
                methods_sent_to(NativeUtilities.NATIVE_UTILITIES_CALLBACK_OBJECT));
        assertEquals(Arrays.asList("2"), sent("onRequestPermissionsResultGranted"));
    }

    // Job 2: denials, the empty grant array, and request code 7 with and without the rationale.
    @Test
    public void denials_and_the_rationale_path_of_request_code_7()
    {
        result(3, Manifest.permission.READ_CONTACTS, DENIED);
        // An empty grant array counts as a denial, and code 9 is still sent.
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        // Code 7 with no grants, and then with a denial but no rationale flagged, is denied
        // directly without opening the dialog.
        result(7, COARSE);
        result(7, COARSE, DENIED);
        assertEquals(Arrays.asList("3", "9", "7", "7"), sent("onRequestPermissionsResultDenied"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        result(7, COARSE, GRANTED);
        assertEquals(Arrays.asList("7"), sent("onRequestPermissionsResultGranted"));

        // Denied once before: the rationale activity opens with the code, and no Denied is sent.
        UnityPlayer.sent_messages.clear();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
        result(7, COARSE, DENIED);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogPermissionRationaleActivity.class.getName(), intent.getComponent().getClassName());
        // A default of -1 makes a missing extra fail this check.
        assertEquals(7, intent.getIntExtra(DialogPermissionRationaleActivity.PERMISSION_CODE_KEY, -1));
        assertEquals(Collections.emptyList(), sent("onRequestPermissionsResultDenied"));

        // Any other code is denied at once, rationale or not.
        result(6, Manifest.permission.ACCESS_FINE_LOCATION, DENIED);
        assertEquals(Arrays.asList("6"), sent("onRequestPermissionsResultDenied"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Job 3
    @Test
    public void try_again_asks_the_game_activity_for_the_permission_again()
    {
        DialogPermissionRationaleActivity rationale = open_rationale();
        // Try again requests COARSE with code 7 from the game activity, finishes the dialog and
        // sends no message.
        rationale.findViewById(R.id.button_try_again).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[] { COARSE }, request.requestedPermissions);
        assertTrue(rationale.isFinishing());
        assertEquals(Collections.emptyList(), methods_sent_to(NativeUtilities.NATIVE_UTILITIES_CALLBACK_OBJECT));
    }

    // Job 3: back does nothing; "no thanks" sends the denial with the request code.
    @Test
    public void back_is_ignored_and_no_thanks_sends_the_denial()
    {
        DialogPermissionRationaleActivity rationale = open_rationale();
        // Back neither finishes the dialog nor sends anything, so one of the two buttons has to be
        // used.
        rationale.onBackPressed();
        assertFalse(rationale.isFinishing());
        assertEquals(Collections.emptyList(), methods_sent_to(NativeUtilities.NATIVE_UTILITIES_CALLBACK_OBJECT));

        rationale.findViewById(R.id.button_no_thanks).performClick();
        assertEquals(Arrays.asList("7"), sent("onRequestPermissionsResultDenied"));
        assertTrue(rationale.isFinishing());
        // No thanks sends the denial but does not ask for the permission again.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    // Job 4
    @Test
    public void a_missing_permission_is_requested_with_its_dangerous_permission_code()
    {
        // A fresh Robolectric app holds no dangerous permissions, so the check below leads to a
        // request.
        assertFalse(DeviceUtilities.is_permission_granted(Manifest.permission.READ_SMS));
        DeviceUtilities.check_and_request_permission(Manifest.permission.READ_SMS);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code comes from AndroidDangerousPermissions, and no message is sent until a
        // result arrives.
        assertEquals(AndroidDangerousPermissions.READ_SMS, request.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.READ_SMS }, request.requestedPermissions);
        assertEquals(Collections.emptyList(), methods_sent_to(NativeUtilities.NATIVE_UTILITIES_CALLBACK_OBJECT));
    }

    // Job 4: a held permission is reported granted at once, without a request.
    @Test
    public void a_held_permission_is_reported_granted_at_once()
    {
        // Grants the permission on the application shadow so that is_permission_granted sees it as
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(DeviceUtilities.is_permission_granted(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        DeviceUtilities.check_and_request_permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertEquals(Arrays.asList("23"), sent("onRequestPermissionsResultGranted"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
