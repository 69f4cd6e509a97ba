/*
 * Checks the DeviceUtilities helpers against Robolectric's shadowed system services. It covers
 * device identifiers, the copying of internal files and the free space check, the network type,
 * the generic dialog, stored player preferences, fatal_assert and the simulated back key. The
 * private helpers set the shadow state a test needs (ANDROID_ID, IMEI, Wi-Fi MAC, active network)
 * or read and write files. The harness gives each test a fresh activity with ANDROID_ID preset,
 * and pump() runs what the code under test posted to the main thread before messages are read.
 * Permissions start ungranted, so each test grants them in the order it checks.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Jobs 5-10: identifiers, storage, network type, generic dialog, player prefs, assert and back. */
public class DeviceUtilitiesTest extends EngineHarness
{
    /**
     * The exact text fatal_assert is expected to report when it is given a null message.
     */
    private static final String NULL_ASSERT_TEXT =
            "NativeUtilities: Assertion failed with an unknown error; null string passed to DeviceUtilities.fatal_assert";

    private static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    private static void set_android_id(String id)
    {
        // Written through the secure settings provider so that get_android_id reads it just as it
        // would on a device.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private void set_imei(String imei)
    {
        // Sets the device id on the shadow TelephonyManager; get_imei still needs the phone
        // permission to read it.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    private void set_wifi_mac(String mac)
    {
        // A WifiInfo cannot be built directly, so the shadow factory makes one and the shadow
        // setter gives it the MAC.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private void set_network(NetworkInfo info)
    {
        // null models a device with no active network at all.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static NetworkInfo network(int type, boolean connected)
    {
        // Arguments are the detailed state, the network type, a subtype of 0, available, and the
        // connected flag, so a disconnected network still counts as available.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception
    {
        // The parent folders are created first so nested save paths such as saves/slot1.dat can be
        // written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs call on a thread of its own, as the engine calls in; it must return without throwing. */
    private static void call_from_engine_thread(Runnable call) throws Exception
    {
        // One-slot array because the lambda can only capture effectively final locals; the handler
        // runs on the dying thread before join returns.
        final Throwable[] thrown = new Throwable[1];
        Thread engine = new Thread(call);
        engine.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        engine.start();
        // Waits at most five seconds; assertFalse catches a call that hangs and assertNull catches
        // one that threw.
        engine.join(5000);
        assertFalse(engine.isAlive());
        assertNull(thrown[0]);
    }

    /** Plays the system's input dispatcher: a key injected by the app goes to the game's window. */
    private void deliver_injected_keys_to_the_game()
    {
        Object input = InputManagerGlobal.getInstance();
        // Keeps the real input manager service so that every call other than an injection still
        // reaches it.
        Object service = ReflectionHelpers.getField(input, "mIm");
        ReflectionHelpers.setField(input, "mIm", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IInputManager.class }, (proxy, method, args) -> {
                    // Only injectInputEvent variants are taken over; every other method is
                    // forwarded unchanged.
                    if (!method.getName().startsWith("injectInputEvent")) {
                        return method.invoke(service, args);
                    }
                    // The key is posted to the UI thread and dispatched to the decor view, so it
                    // is only delivered when the test pumps; true reports a successful injection.
                    activity.runOnUiThread(() -> activity.getWindow().getDecorView().dispatchKeyEvent((KeyEvent) args[0]));
                    return true;
                }));
    }

    // Job 5
    @Test
    public void identifiers_are_hashed_from_android_id()
    {
        assertEquals("49a20ea8bb872c5a339f21590a120e8e", DeviceUtilities.get_vendor_id()); // md5("gc_" + id)
        // With no IMEI or MAC permission granted, the unique identifier falls back to the preset
        // ANDROID_ID.
        assertEquals("4646b455b637b00a7982ccd08b66ce51", DeviceUtilities.system_info_device_unique_identifier());
    }

    // Job 5: ANDROID_ID is lowercased; ids of 14 characters or fewer and the known buggy id are rejected.
    @Test
    public void android_id_is_lowercased_and_short_or_buggy_ids_are_rejected()
    {
        // The upper-case id must read back as the lower-case ANDROID_ID constant and give the same
        // vendor id as the first test.
        set_android_id("3F9A0C2B7D41E865");
        assertEquals(ANDROID_ID, DeviceUtilities.get_android_id(activity));
        assertEquals("49a20ea8bb872c5a339f21590a120e8e", DeviceUtilities.get_vendor_id());
        // Fifteen characters is the shortest id kept; fourteen below is rejected.
        set_android_id("0123456789abcde");
        assertEquals("0123456789abcde", DeviceUtilities.get_android_id(activity));
        set_android_id("0123456789abcd");
        assertNull(DeviceUtilities.get_android_id(activity));
        // The known id is rejected even when given in upper case.
        set_android_id("9774D56D682E549C");
        assertNull(DeviceUtilities.get_android_id(activity));
    }

    // Job 5: the IMEI needs READ_PHONE_STATE; one starting "000" (or unreadable) is absent.
    @Test
    public void imei_needs_the_phone_permission_and_rejects_000()
    {
        set_imei("358240051111110");
        // The shadow holds an IMEI, but without READ_PHONE_STATE none is returned.
        assertNull(DeviceUtilities.get_imei(activity));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("358240051111110", DeviceUtilities.get_imei(activity));
        set_imei("000240051111110");
        assertNull(DeviceUtilities.get_imei(activity));
        // A two-character id is expected to be absent too.
        set_imei("35");
        assertNull(DeviceUtilities.get_imei(activity));
    }

    // Job 5: IMEI (with the permission, ANDROID_ID then skipped), else ANDROID_ID; then Wi-Fi MAC; then zeros.
    @Test
    public void unique_identifier_falls_back_in_order()
    {
        // The MAC is set now, but it counts only once ACCESS_WIFI_STATE is granted further down.
        set_wifi_mac("aa:bb:cc:dd:ee:ff");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        set_imei("358240051111110");
        // Phone permission and a valid IMEI: the IMEI branch.
        assertEquals("e5a3d00ab4ddb25258fc9633a76dd16d", DeviceUtilities.system_info_device_unique_identifier());
        set_imei("000240051111110");
        // The "000" IMEI is rejected, and with the phone permission held ANDROID_ID is not tried;
        // without the Wi-Fi permission this is the last fallback.
        assertEquals("cd9e459ea708a948d5c2f5a6ca8838cf", DeviceUtilities.system_info_device_unique_identifier());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // Granting the Wi-Fi permission brings in the MAC branch.
        assertEquals("6424e2dce251d76b3113dfa5a4b7d2d2", DeviceUtilities.system_info_device_unique_identifier());
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        set_android_id("9774d56d682e549c");
        // The value matches the MAC result above: with the phone permission gone, the rejected
        // ANDROID_ID falls through to the MAC.
        assertEquals("6424e2dce251d76b3113dfa5a4b7d2d2", DeviceUtilities.system_info_device_unique_identifier());
    }

    // Job 5: the MAC addresses are read only with their permissions.
    @Test
    public void mac_addresses_need_their_permissions()
    {
        set_wifi_mac("aa:bb:cc:dd:ee:ff");
        // The default adapter's shadow takes the Bluetooth address that get_bluetooth_mac_address
        // should report once BLUETOOTH is granted.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("11:22:33:44:55:66");
        // Both addresses are set on the shadows, yet both read as null until the permissions are
        // granted.
        assertNull(DeviceUtilities.get_wifi_mac_address(activity));
        assertNull(DeviceUtilities.get_bluetooth_mac_address(activity));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.BLUETOOTH);
        assertEquals("aa:bb:cc:dd:ee:ff", DeviceUtilities.get_wifi_mac_address(activity));
        assertEquals("11:22:33:44:55:66", DeviceUtilities.get_bluetooth_mac_address(activity));
    }

    // Job 6
    @Test
    public void internal_files_are_copied_to_external_storage() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The internal storage path is the "files" folder of the data directory, so "files" as the
        // source copies its contents and the file lands at backup/saves/slot1.dat.
        write(new File(DeviceUtilities.get_internal_storage_path(), "saves/slot1.dat"), "hp=3");
        DeviceUtilities.copy_internal_files_to_external_storage("files", "backup");
        assertEquals("hp=3", read(new File(activity.getExternalFilesDir("backup"), "saves/slot1.dat")));
    }

    // Job 6: nothing is copied without mounted storage or from a missing subfolder; the default
    // copies the whole data directory into "internal_copy", overwriting what is there.
    @Test
    public void copy_needs_mounted_storage_and_defaults_to_the_whole_data_directory() throws Exception
    {
        write(new File(DeviceUtilities.get_internal_storage_path(), "saves/slot1.dat"), "hp=3");
        File copy = new File(activity.getExternalFilesDir("internal_copy"), "files/saves/slot1.dat");
        // With storage removed, even the default arguments copy nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        DeviceUtilities.copy_internal_files_to_external_storage(null, null);
        assertFalse(copy.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The log is cleared so that get(0) below is this call's message.
        ShadowLog.clear();
        // The missing source folder stops the copy before the empty destination matters, and the
        // failure is logged.
        DeviceUtilities.copy_internal_files_to_external_storage("no_such_folder", "");
        assertFalse(copy.exists());
        assertTrue(ShadowLog.getLogsForTag(Logger.MESSAGE_TAG).get(0).msg.contains("Failed to get internal storage path"));

        // A stale file already sits at the default destination.
        write(copy, "old save");
        // An empty source and a null destination select the whole data directory and
        // "internal_copy", and the stale file is overwritten.
        DeviceUtilities.copy_internal_files_to_external_storage("", null);
        assertEquals("hp=3", read(copy));
    }

    // Job 6: space is read from the file system; exactly the required amount is not enough.
    @Test
    public void space_is_enough_only_when_strictly_more_is_available()
    {
        String path = DeviceUtilities.get_internal_storage_path();
        // 100 blocks in total, 50 free and 10 available; the expected values show that available
        // space counts available blocks, not free ones.
        ShadowStatFs.registerStats(path, 100, 50, 10);
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, DeviceUtilities.get_available_space_in_bytes(path));
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, DeviceUtilities.get_total_space_in_bytes(path));
        // One byte under the 10 available blocks is enough; exactly 10 blocks below is not.
        assertTrue(DeviceUtilities.is_enough_space_available(path, 10L * ShadowStatFs.BLOCK_SIZE - 1));
        assertFalse(DeviceUtilities.is_enough_space_available(path, 10L * ShadowStatFs.BLOCK_SIZE));
    }

    // Job 7
    @Test
    public void a_connected_mobile_network_is_mobile()
    {
        set_network(network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals("Mobile", DeviceUtilities.get_current_network_type());
    }

    // Job 7: no or a disconnected network is Invalid; tethering is Mobile; Wi-Fi is NonMobile.
    @Test
    public void network_type_branches()
    {
        set_network(null);
        assertEquals("Invalid", DeviceUtilities.get_current_network_type());
        set_network(network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals("Invalid", DeviceUtilities.get_current_network_type());
        // Tethering (TYPE_MOBILE_DUN) counts as mobile, like TYPE_MOBILE.
        set_network(network(ConnectivityManager.TYPE_MOBILE_DUN, true));
        assertEquals("Mobile", DeviceUtilities.get_current_network_type());
        set_network(network(ConnectivityManager.TYPE_WIFI, true));
        assertEquals("NonMobile", DeviceUtilities.get_current_network_type());
    }

    // Job 8
    @Test
    public void the_generic_dialog_sends_the_positive_click()
    {
        // The id 4 comes back as the string parameter of the click message.
        DeviceUtilities.show_generic_dialog_activity(4, "Save", "Overwrite?", "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled, so it closes only through a button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click message is posted, so it is only sent once the looper is pumped.
        pump();
        assertEquals(Arrays.asList("onGenericDialogButtonClickedPositive"),
                methods_sent_to(NativeUtilities.NATIVE_UTILITIES_CALLBACK_OBJECT));
        assertEquals(Arrays.asList("4"), sent("onGenericDialogButtonClickedPositive"));
    }

    // Job 8: no labels give "OK" alone; a negative label adds the button, in bold with html.
    @Test
    public void the_negative_button_needs_a_label_and_may_be_html()
    {
        DeviceUtilities.show_generic_dialog_activity(5, "T", "M", "", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With empty labels, the positive button falls back to "OK" and the negative one is
        // hidden.
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        DeviceUtilities.show_generic_dialog_activity(6, "T", "M", "Yes", "Later");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump();
        // The label has no markup, yet with the trailing true the button gets one bold StyleSpan,
        // so the bold comes from the html path itself.
        DeviceUtilities.show_generic_dialog_activity(7, "T", "M", "Yes", "Later", true);
        CharSequence label = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText();
        assertEquals("Later", label.toString());
        assertEquals(1, ((Spanned) label).getSpans(0, label.length(), StyleSpan.class).length);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump();
        // Both negative clicks are reported in order by dialog id, and no positive click was sent.
        assertEquals(Arrays.asList("6", "7"), sent("onGenericDialogButtonClickedNegative"));
        assertEquals(Collections.emptyList(), sent("onGenericDialogButtonClickedPositive"));
    }

    private static android.content.SharedPreferences player_prefs()
    {
        // The store's name is the package name plus ".v2.playerprefs"; it must match the file
        // DeviceUtilities reads.
        return app().getSharedPreferences(app().getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    // Job 9
    @Test
    public void player_prefs_are_reported_with_type_and_value()
    {
        // The key is URL-encoded and is expected back decoded as "player name"; every value is
        // reported as a string next to its type.
        player_prefs().edit().putString("player%20name", "Ann").putInt("level", 7).putFloat("volume", 0.5f).commit();
        assertEquals(JsonParser.parseString("{\"player name\":{\"type\":\"string\",\"value\":\"Ann\"},"
                        + "\"level\":{\"type\":\"int\",\"value\":\"7\"},\"volume\":{\"type\":\"float\",\"value\":\"0.5\"}}"),
                JsonParser.parseString(DeviceUtilities.get_player_prefs_and_metadata()));
    }

    // Job 9: an empty store gives ""; other types and undecodable keys are left out.
    @Test
    public void player_prefs_skip_other_types_and_bad_keys()
    {
        // An empty store gives an empty string, not an empty JSON object.
        assertEquals("", DeviceUtilities.get_player_prefs_and_metadata());
        // A boolean, a long and the undecodable "%zz" key are all dropped, leaving only the int.
        player_prefs().edit().putBoolean("music", true).putLong("coins", 5L).putString("%zz", "x")
                .putInt("level", 2).commit();
        assertEquals(JsonParser.parseString("{\"level\":{\"type\":\"int\",\"value\":\"2\"}}"),
                JsonParser.parseString(DeviceUtilities.get_player_prefs_and_metadata()));
    }

    // Job 10: the engine's call returns; the assertion fails on the UI thread.
    @Test
    public void fatal_assert_fails_on_the_ui_thread() throws Exception
    {
        // The helper checks that the engine-side call returns without throwing; the failure is
        // expected only when pump() runs the task it posted to the UI thread.
        call_from_engine_thread(() -> DeviceUtilities.fatal_assert("save file corrupt"));
        try {
            pump();
            fail("fatal_assert did not fail");
        } catch (AssertionError e) {
            assertEquals("save file corrupt", e.getMessage());
        }
    }

    // Job 10: a null message is replaced by a fixed text.
    @Test
    public void fatal_assert_with_null_names_the_null_message()
    {
        try {
            // Called on the test thread, which is Robolectric's main thread, the failure comes at
            // once with no pump.
            DeviceUtilities.fatal_assert(null);
            fail("fatal_assert did not fail");
        } catch (AssertionError e) {
            assertEquals(NULL_ASSERT_TEXT, e.getMessage());
        }
    }

    // Job 10
    @Test
    public void simulate_back_button_reaches_the_activity() throws Exception
    {
        // The proxy must be in place before the call, or the injected key never reaches the
        // activity.
        deliver_injected_keys_to_the_game();
        call_from_engine_thread(DeviceUtilities::simulate_back_button);
        // pump() delivers the key that the proxy posted; back then finishes the activity.
        pump();
        assertTrue(activity.isFinishing());
    }
}
