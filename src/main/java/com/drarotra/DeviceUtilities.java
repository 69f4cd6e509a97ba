/*
 * Static helpers that read device state for the rest of the app: storage paths and free space,
 * display metrics, network type, permissions, device identifiers and stored preferences, plus a
 * recursive copy of internal files to external storage and a generic modal dialog. Almost every
 * method gets its Context from NativeUtilities.get_activity(), so they rely on that activity being
 * set before they are called. Results that arrive later, such as permission grants and dialog
 * button presses, are reported through NativeUtilities.send_message with a message name and a
 * numeric id rather than returned. Most failures are logged and turned into an empty string, null,
 * zero or an early return.
 */
package com.drarotra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import junit.framework.Assert;

public class DeviceUtilities {
    /**
     * Appended to the package name to form the SharedPreferences file name read by
     * get_player_prefs_and_metadata, e.g. package com.example gives the file
     * com.example.v2.playerprefs.
     */
    private static final String UNITY_PLAYERPREFS_FILENAME_SUFFIX = ".v2.playerprefs";

    /**
     * The three possible results of get_current_network_type; Invalid covers both the case of no
     * active network and that of a network that is not connected.
     */
    public static final String NETWORK_TYPE_INVALID = "Invalid";
    public static final String NETWORK_TYPE_MOBILE = "Mobile";
    public static final String NETWORK_TYPE_NON_MOBILE = "NonMobile";

    /**
     * sendKeyDownUpSync waits until the key event has been handled, so this call blocks its caller
     * until then.
     */
    public static void simulate_back_button()
    {
        new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
    }

    public static String get_internal_storage_path()
    {
        // Any exception, including the one from a null activity, is logged and turned into an
        // empty string, so callers must check for "" rather than null.
        try {
            return NativeUtilities.get_activity().getFilesDir().getAbsolutePath();
        } catch (Exception e) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: Could not get internal storage path!");
            return "";
        }
    }

    public static String get_external_storage_path()
    {
        // getExternalFilesDir(null) returns null when shared storage is unavailable; the resulting
        // exception is caught and reported as "", logged at WARNING rather than ERROR.
        try {
            return NativeUtilities.get_activity().getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            Logger.log(Logger.LOG_LEVEL.WARNING, "DeviceUtilities: Could not get external storage path");
            return "";
        }
    }

    public static DisplayMetrics get_display_resolution() {
        return NativeUtilities.get_activity().getResources().getDisplayMetrics();
    }

    /**
     * Treats the argument as a dp count and returns pixels: applyDimension multiplies by the
     * display density, so 10 at density 2.0 gives 20. The cast truncates, e.g. 3 at density 1.33
     * gives 3.99 and then 3.
     */
    public static int convert_pixel_to_dip(int pixels) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, get_display_resolution());
    }

    /**
     * Returns "" when there is no activity or no ANDROID_ID; otherwise a fixed prefix plus the
     * lower-cased ANDROID_ID is hashed by CryptoUtilities.md5_string, so the result stays the same
     * for as long as ANDROID_ID does.
     */
    public static String get_vendor_id() {
        Context context = NativeUtilities.get_activity();
        if (context == null) {
            return "";
        }

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id == null) {
            return "";
        }

        // The root locale keeps lower-casing independent of the device language.
        return CryptoUtilities.md5_string("gc_" + android_id.toLowerCase(Locale.ROOT));
    }

    public static String get_advertiser_id() {
        return GooglePlayServicesActivityListener.get_google_advertising_id();
    }

    public static boolean is_ad_tracking_enabled() {
        return GooglePlayServicesActivityListener.get_is_ad_tracking_enabled();
    }

    /**
     * The assertion fails on the UI thread, not the caller's, so the AssertionFailedError is
     * thrown there while this method has already returned.
     */
    public static void fatal_assert(final String message) {
        NativeUtilities.get_activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null message is replaced so the assertion always carries text.
                String assert_msg = message == null
                        ? "NativeUtilities: Assertion failed with an unknown error; null string passed to DeviceUtilities.fatal_assert"
                        : message;
                Assert.assertTrue(assert_msg, false);
            }
        });
    }

    /**
     * Copies everything under the app's data directory (the parent of getFilesDir, optionally
     * narrowed to a subfolder) into an app-specific external directory. Empty arguments fall back
     * to the whole data directory and an external folder named internal_copy; e.g. ("files", null)
     * copies <data>/files into <external files>/internal_copy.
     */
    public static void copy_internal_files_to_external_storage(String optional_internal_subfolder,
                                                               String optional_destination_path_name) {
        // Checked first so that no paths are resolved when shared storage is not mounted.
        if (!is_external_storage_writeable()) {
            Logger.log(Logger.LOG_LEVEL.WARNING, "DeviceUtilities: External storage not available for writing!");
            return;
        }

        Activity activity = NativeUtilities.get_activity();

        String internal_subfolder_path = TextUtils.isEmpty(optional_internal_subfolder) ? "" : "/"
                + optional_internal_subfolder;
        String destination_path_name = TextUtils.isEmpty(optional_destination_path_name) ? "internal_copy"
                : optional_destination_path_name;

        // getParent() moves up from the files folder to the app's data root, so without a
        // subfolder the sibling folders of files are copied too.
        File internal_dir = new File(activity.getFilesDir().getParent() + internal_subfolder_path);
        // getExternalFilesDir creates the named folder if needed and returns null when it cannot.
        File external_dir = activity.getExternalFilesDir(destination_path_name);

        if (!internal_dir.exists() || !internal_dir.isDirectory()) {
            Logger.log(Logger.LOG_LEVEL.ERROR,
                    "DeviceUtilities: Failed to get internal storage path: " + internal_dir.getAbsolutePath());
            return;
        }

        if (external_dir == null) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to get external storage path!");
            return;
        }

        copy_files(internal_dir, external_dir);
    }

    /**
     * Copies a file or a whole directory tree depth first: a directory is created at dst if
     * missing, then each child is copied under the same name. A failure on one file is logged and
     * the walk goes on with the rest, so a partial copy can result; destination files that already
     * exist are overwritten.
     */
    private static void copy_files(File src, File dst) {
        if (src == null || dst == null) {
            return;
        }

        if (!src.exists()) {
            Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: copy_file: src does not exist: " + src.getAbsolutePath
                    ());
            return;
        }

        if (src.isDirectory()) {
            if (!dst.exists()) {
                // mkdir, not mkdirs, is enough because the parent was created by the enclosing
                // recursion level or is the external root.
                if (!dst.mkdir()) {
                    Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to make directory: " + dst
                            .getAbsolutePath());
                    return;
                }
            }

            String file_names[] = src.list();
            for (String file_name : file_names) {
                File src_file = new File(src, file_name);
                File dst_file = new File(dst, file_name);

                copy_files(src_file, dst_file);
            }
        } else {
            // Both streams are closed whether the copy succeeds or fails.
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {

                // Copies in 4 KB chunks; read returns -1 at end of stream, which ends the loop.
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                Logger.log(Logger.LOG_LEVEL.ERROR, "DeviceUtilities: Failed to copy file: " + e.getMessage());
            }
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY and every other state return false.
     */
    public static boolean is_external_storage_writeable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the current activity as context; the Context overload below lets callers that have
     * their own context check too.
     */
    public static boolean is_permission_granted(String permission) {
        return is_permission_granted(NativeUtilities.get_activity(), permission);
    }

    public static boolean is_permission_granted(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * If the permission is already held, the grant is reported at once through send_message with
     * the request code; otherwise the system dialog is shown and the answer is delivered later to
     * the activity's onRequestPermissionsResult. The request code comes from
     * AndroidDangerousPermissions, so both paths carry the same code for the same permission.
     */
    public static void check_and_request_permission(String permission) {
        int request_code = AndroidDangerousPermissions.get_request_code(permission);
        if (is_permission_granted(permission)) {
            Logger.log(Logger.LOG_LEVEL.DEBUG,
                    String.format("DeviceUtilities: check_and_request_permission: Permission '%s' already granted! Request code: %d",
                            permission, request_code));
            NativeUtilities.send_message("onRequestPermissionsResultGranted", String.valueOf(request_code));
        } else {
            Logger.log(Logger.LOG_LEVEL.DEBUG,
                    String.format("DeviceUtilities: check_and_request_permission: Requesting permission '%s', request code: %d",
                            permission, request_code));
            ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[]{permission}, request_code);
        }
    }

    /**
     * Unlike get_vendor_id, this returns the raw lower-cased ANDROID_ID unhashed, and null rather
     * than "" when it is absent or rejected.
     */
    public static String get_android_id(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id == null) {
            return null;
        }
        android_id = android_id.toLowerCase(Locale.ROOT);
        // Ids of 14 characters or fewer are rejected, as is one specific value; e.g. a
        // 16-character id passes unless it equals that value.
        if (android_id.length() <= 14 || android_id.equals("9774d56d682e549c")) {
            // This ANDROID_ID is invalid or 'buggy'
            return null;
        }

        return android_id;
    }

    /**
     * Returns null when READ_PHONE_STATE is not held, when no id is reported, when the id starts
     * with 000, or on any exception such as a SecurityException, which is logged at WARNING.
     */
    public static String get_imei(Context context) {
        if (!DeviceUtilities.is_permission_granted(context, Manifest.permission.READ_PHONE_STATE)) {
            Logger.log(Logger.LOG_LEVEL.DEBUG,
                    "DeviceUtilities: get_imei: READ_PHONE_STATE permission denied!");
            return null;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            if (imei == null) {
                return null;
            }

            // substring(0, 3) throws for ids shorter than three characters; that lands in the
            // catch below and also yields null.
            if (imei.substring(0, 3).equals("000")) {
                // This is an invalid IMEI--we're done
                return null;
            }

            return imei;
        }
        catch (Exception e) {
            Logger.log(Logger.LOG_LEVEL.WARNING, "DeviceUtilities: get_imei: Encountered exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Needs ACCESS_WIFI_STATE; any exception, e.g. from a null WifiManager or WifiInfo, is logged
     * at DEBUG and gives null.
     */
    public static String get_wifi_mac_address(Context context) {
        if (!DeviceUtilities.is_permission_granted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_wifi_mac_address:" + " " +
                    "ACCESS_WIFI_STATE permission denied!");
            return null;
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService (Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String wifi_mac_address = wifiInfo.getMacAddress();
            if (wifi_mac_address != null) {
                return wifi_mac_address;
            }
        } catch (Exception e) {
            Logger.log(Logger.LOG_LEVEL.DEBUG,
                    "DeviceUtilities: get_wifi_mac_address: Encountered exception: " + e.getMessage());
        }

        return null;
    }

    public static String get_bluetooth_mac_address(Context context) {
        if (!DeviceUtilities.is_permission_granted(context, Manifest.permission.BLUETOOTH)) {
            Logger.log(Logger.LOG_LEVEL.DEBUG,
                    "DeviceUtilities: get_bluetooth_mac_address: BLUETOOTH permission denied!");
            return null;
        }

        // Attempt to fetch _a_ mac address from the device's bluetooth adapter.
        try {
            // getDefaultAdapter() returns null on devices without Bluetooth; the resulting
            // exception is caught below and gives null.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            String bluetooth_mac_address = adapter.getAddress();
            if (bluetooth_mac_address != null) {
                return bluetooth_mac_address;
            }
        } catch (Exception e) {
            Logger.log(Logger.LOG_LEVEL.DEBUG,
                    "DeviceUtilities: get_bluetooth_mac_address: Encountered exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Takes the first usable identifier in this order: the IMEI when READ_PHONE_STATE is held,
     * otherwise ANDROID_ID; then the Wi-Fi MAC; then a fixed fallback string. If the permission is
     * held but no valid IMEI is found, ANDROID_ID is not tried and the Wi-Fi MAC comes next. The
     * Bluetooth address is not consulted.
     */
    public static String system_info_device_unique_identifier() {
        Activity activity = NativeUtilities.get_activity();
        String device_unique_identifier = null;

        if (is_permission_granted(activity, Manifest.permission.READ_PHONE_STATE)) {
            device_unique_identifier = get_imei(activity);
        } else {
            device_unique_identifier = get_android_id(activity);
        }

        if (device_unique_identifier == null) {
            device_unique_identifier = get_wifi_mac_address(activity);
        }

        if (device_unique_identifier == null) {
            // Fall back to a fixed string of zeros
            device_unique_identifier = "00000000000000000000000000000000";
        }
        // Whichever value was chosen, including the fallback, is passed through
        // NativeUtilities.md5_hash before being returned.
        device_unique_identifier = NativeUtilities.md5_hash(device_unique_identifier);

        return device_unique_identifier;
    }

    /**
     * Returns the bytes free to the app at path, or 0 if StatFs cannot be built, e.g. for a path
     * that does not exist. Before API 18 the block count and block size are both ints, so they are
     * cast to long before multiplying: 1,000,000 blocks of 4096 bytes is 4,096,000,000, which
     * would overflow an int.
     */
    public static long get_available_space_in_bytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            long bytesAvailable;
            if (android.os.Build.VERSION.SDK_INT <
                   android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            }
            else {
                bytesAvailable = stat.getAvailableBytes();
            }
            return bytesAvailable;
        } catch (Exception e) {
            Logger.log(Logger.LOG_LEVEL.DEBUG,
                    "DeviceUtilities: get_available_space_in_bytes: Encountered exception making new StatFs: " +
                            e.getMessage());
            return 0;
        }
    }

    /**
     * Same approach as get_available_space_in_bytes but for total capacity, also returning 0 on
     * failure.
     */
    public static long get_total_space_in_bytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            long bytes_total;
            if (android.os.Build.VERSION.SDK_INT <
                    android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bytes_total = (long) stat.getBlockCount() * (long) stat.getBlockSize();
            } else {
                bytes_total = stat.getTotalBytes();
            }
            return bytes_total;
        } catch (Exception e) {
            Logger.log(Logger.LOG_LEVEL.DEBUG,
                    "DeviceUtilities: get_total_space_in_bytes: Encountered exception making new StatFs: " +
                            e.getMessage());
            return 0;
        }
    }

    /**
     * The comparison is strict, so exactly bytes_required free returns false. Because a failed
     * StatFs reports 0, an unreadable path always counts as not enough space for any non-negative
     * requirement.
     */
    public static boolean is_enough_space_available(String path, long bytes_required) {
        long bytes_available = get_available_space_in_bytes(path);
        if (bytes_available > bytes_required) {
            return true;
        }
        return false;
    }

    /**
     * Both TYPE_MOBILE and TYPE_MOBILE_DUN count as Mobile; Wi-Fi, Ethernet and any other
     * connected type count as NonMobile.
     */
    public static String get_current_network_type() {
        ConnectivityManager cm = (ConnectivityManager) NativeUtilities.get_activity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo active_network_info = cm.getActiveNetworkInfo();
        if (active_network_info == null) {
            return NETWORK_TYPE_INVALID;
        }

        if (!active_network_info.isConnected()) {
            return NETWORK_TYPE_INVALID;
        }

        if (active_network_info.getType() == ConnectivityManager.TYPE_MOBILE || active_network_info.getType() ==
                ConnectivityManager.TYPE_MOBILE_DUN) {
            return NETWORK_TYPE_MOBILE;
        } else {
            return NETWORK_TYPE_NON_MOBILE;
        }
    }

    /**
     * Plain-text variant; forwards with html set to false.
     */
    public static void show_generic_dialog_activity(final int request_id, String title, String message, String
            positive_button_label, String negative_button_label) {
        show_generic_dialog_activity(request_id, title, message, positive_button_label, negative_button_label, false);
    }

    /**
     * Shows an AlertDialog whose buttons report back through send_message with request_id, so the
     * receiver can match each click to its request. The method returns without waiting for a
     * click; with no activity nothing is shown and no message is ever sent.
     */
    public static void show_generic_dialog_activity(final int request_id, String title, String message, String
            positive_button_label, String negative_button_label, boolean html) {
        final Activity activity = NativeUtilities.get_activity();
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(positive_button_label)) {
            // Always require something for Positive
            positive_button_label = "OK";
        }

        // Use an AlertDialog for this

        AlertDialog.Builder build = new AlertDialog.Builder(activity);

        build.setTitle(title);
        build.setMessage(message);
        // Not cancelable, so back or an outside tap cannot dismiss it; the only way out is a
        // button, which means a positive or negative message always follows.
        build.setCancelable(false);

        build.setPositiveButton(positive_button_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                NativeUtilities.send_message("onGenericDialogButtonClickedPositive", String.valueOf(request_id));
            }
        });

        // The negative button is left out when its label is empty, so then only the positive
        // message can arrive.
        if (!TextUtils.isEmpty(negative_button_label)) {

            if (html) {
                // With html, only the negative label is wrapped in bold tags and parsed; title,
                // message and the positive label stay plain text. The label is inserted unescaped,
                // so any markup in it is interpreted too.
                build.setNegativeButton(Html.fromHtml("<b>" + negative_button_label + "</b>"), new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NativeUtilities.send_message("onGenericDialogButtonClickedNegative", String.valueOf
                                (request_id));
                    }
                });
            } else {
                build.setNegativeButton(negative_button_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NativeUtilities.send_message("onGenericDialogButtonClickedNegative", String.valueOf
                                (request_id));
                    }
                });
            }
        }


        AlertDialog alert = build.create();
        alert.show();
    }

    /**
     * Returns "" when the file has no entries, so callers must treat "" as no prefs rather than
     * parse it. Each entry becomes key -> {"type": string|int|float, "value": text}, e.g. an
     * Integer 3 under the stored key lives%20left becomes "lives left":
     * {"type":"int","value":"3"}.
     */
    public static String get_player_prefs_and_metadata() {
        // Read Unity's PlayerPrefs from SharedPreferences and return them as a JSON map of key -> {type, value}.
        HashMap<String, Object> cleaned_metadata_dict = new HashMap<String, Object>();

        Context context = NativeUtilities.get_activity().getApplicationContext();
        String prefs_package_id = context.getPackageName();
        String unity_player_prefs = String.format("%s%s", prefs_package_id, UNITY_PLAYERPREFS_FILENAME_SUFFIX);
        // getSharedPreferences returns an empty store when no such file exists yet, so getAll is
        // then empty and the method returns "".
        SharedPreferences gc_prefs = context.getSharedPreferences(unity_player_prefs, Context.MODE_PRIVATE);

        Map<String, ?> raw_prefs = gc_prefs.getAll();

        if (raw_prefs.size() == 0) {
            return "";
        } else {
            Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: get_player_prefs_and_metadata: Found  " +
                    raw_prefs.size() + " prefs in PlayerPrefs.");

            for (Map.Entry<String, ?> prefs_entry : raw_prefs.entrySet()) {
                String key = null;
                try {
                    // Keys are stored URL-encoded
                    key = URLDecoder.decode(prefs_entry.getKey(), "UTF-8");
                } catch (Exception e) {
                    Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: " + "get_player_prefs_and_metadata: Failed " +
                            "to decode Key: " + " with exception " + e);
                    // An undecodable key skips only that entry; the rest are still returned.
                    continue;
                }

                HashMap<String, Object> hash_map = new HashMap<>();

                Object value = prefs_entry.getValue();
                String type;

                // Booleans, Longs and string sets are logged and skipped; only these three types
                // reach the output.
                if (value instanceof String) {
                    type = "string";
                } else if (value instanceof Integer) {
                    type = "int";
                } else if (value instanceof Float) {
                    type = "float";
                } else {
                    Logger.log(Logger.LOG_LEVEL.DEBUG, "DeviceUtilities: " + "get_player_prefs_and_metadata: " +
                            "Detected a value that wasn't a string, int, or float!" + " Key: " + key);
                    continue;
                }

                hash_map.put("type", type);
                // The value is stored as text for every type, so consumers must parse it using the
                // type field, e.g. 1.5f becomes "1.5".
                hash_map.put("value", String.valueOf(value));

                // If two raw keys decode to the same key, the entry seen later in iteration order
                // replaces the earlier one.
                cleaned_metadata_dict.put(key, hash_map);
            }

            // Gson writes the nested maps as a JSON object; since they are HashMaps, the key order
            // is unspecified.
            return new Gson().toJson(cleaned_metadata_dict);
        }
    }
}
