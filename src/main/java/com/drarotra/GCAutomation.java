/*
 * Decides once per process whether QA automation logging is on and, when it is, writes tagged
 * automation lines through Logger.log_raw. Enabling needs two things. First, an installed
 * QAToolkit package whose first signing certificate hashes to the stored SHA-256 fingerprint.
 * Second, a settings file in a QAToolkit folder on external storage whose JSON sets
 * AutomationEnabled to true. Both answers are cached in static flags, so is_qatoolkit_available,
 * is_enabled and log keep the first result for the rest of the process.
 */
package com.drarotra;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GCAutomation {
    private static final String GC_AUTOMATION_TAG = "GCAutomation";
    private static final String QATOOLKIT_PACKAGE_NAME = "com.drarotra.qatoolkit";
    /**
     * Computed when the class is first loaded, from the external storage root, so the folder sits
     * on shared storage rather than in app-private space.
     */
    private static final String QATOOLKIT_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "QAToolkit").getAbsolutePath();
    private static final String QATOOLKIT_SETTINGS_PATH = new File(QATOOLKIT_PATH, "QAToolkit.settings").getAbsolutePath();
    private static final String AUTOMATION_ENABLED_KEY = "AutomationEnabled";
    /**
     * Paired check-then-cache flags: each "checked" or "cached" flag is set before its value is
     * computed and is never cleared.
     */
    private static boolean s_have_checked_for_qatoolkit = false;
    private static boolean s_is_qatoolkit_available = false;
    private static boolean s_is_automation_enabled = false;
    private static boolean s_has_automation_enabled_been_cached = false;

    // SHA-256 fingerprint of the trusted QAToolkit signing certificate
    private static final byte[] s_qatoolkit_sha256_fingerprint =
    {
        (byte)0xCB, (byte)0x8A, (byte)0x18, (byte)0x92, (byte)0x08, (byte)0x48, (byte)0xBE, (byte)0xD1,
        (byte)0xA0, (byte)0x11, (byte)0x91, (byte)0x4A, (byte)0xA2, (byte)0x38, (byte)0x4F, (byte)0x0A,
        (byte)0xA7, (byte)0x48, (byte)0x34, (byte)0x39, (byte)0xAC, (byte)0x1B, (byte)0x26, (byte)0xA6,
        (byte)0x79, (byte)0xDD, (byte)0xB3, (byte)0xA8, (byte)0x9E, (byte)0x1D, (byte)0xDD, (byte)0xFA,
    };

    // Check signature of QAToolkit APK against hardcoded fingerprint for optionally loading QAToolkit settings
    private static boolean does_qatoolkit_fingerprint_match(){
        Activity activity = NativeUtilities.get_activity();
        PackageManager pm = activity.getPackageManager();
        PackageInfo pkg;
        try {
            // GET_SIGNATURES asks for the package's signing certificates; if the package is not
            // installed, NameNotFoundException makes the check fail.
            pkg = pm.getPackageInfo(QATOOLKIT_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.log(Logger.LOG_LEVEL.DEBUG, GC_AUTOMATION_TAG + ": does_qatoolkit_fingerprint_match: NameNotFoundException");
            return false;
        }
        Signature[] signatures = pkg.signatures;
        if(signatures.length==0) {
            Logger.log(Logger.LOG_LEVEL.DEBUG, GC_AUTOMATION_TAG + ": does_qatoolkit_fingerprint_match: no signatures found");
            return false;
        }
        // Only the first certificate is hashed and compared; any others are not examined.
        Signature untrusted_signature = signatures[0];

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Logger.log(Logger.LOG_LEVEL.DEBUG, GC_AUTOMATION_TAG + ": does_qatoolkit_fingerprint_match: NoSuchAlgorithmException");
            return false;
        }
        // A SHA-256 digest is always 32 bytes, the same length as the stored array, so the length
        // check below passes whenever hashing succeeds.
        md.update(untrusted_signature.toByteArray());
        byte[] untrusted_signature_bytes = md.digest();
        if(untrusted_signature_bytes.length != s_qatoolkit_sha256_fingerprint.length)
        {
            Logger.log(Logger.LOG_LEVEL.DEBUG, GC_AUTOMATION_TAG + ": does_qatoolkit_fingerprint_match: fingerprint lengths do not match");
            return false;
        }
        // Byte-by-byte comparison that stops at the first differing index and logs that index.
        for(int i = 0; i < untrusted_signature_bytes.length; i++)
        {
            if(untrusted_signature_bytes[i] != s_qatoolkit_sha256_fingerprint[i])
            {
                Logger.log(Logger.LOG_LEVEL.DEBUG, GC_AUTOMATION_TAG + ": does_qatoolkit_fingerprint_match: fingerprint mismatch at index " + i);
                return false;
            }
        }

        Logger.log(Logger.LOG_LEVEL.DEBUG, GC_AUTOMATION_TAG + ": does_qatoolkit_fingerprint_match: fingerprints matched");
        return true;
    }

    public static boolean is_qatoolkit_available() {
        // The flag is set before the check runs, so the fingerprint comparison happens at most
        // once per process, even when it returns false.
        if(!s_have_checked_for_qatoolkit) {
            s_have_checked_for_qatoolkit = true;
            s_is_qatoolkit_available = does_qatoolkit_fingerprint_match();
        }

        return s_is_qatoolkit_available;
    }

    public static String get_qatoolkit_path() {
        return QATOOLKIT_PATH;
    }

    /**
     * Checks if automation is enabled and ensures that is_qatoolkit_available() has been called first
     * @return result of checking QAToolkit settings -- if QAToolkit is discovered perform file I/O
     */
    public static boolean is_enabled() {
        if(s_has_automation_enabled_been_cached) {
            return s_is_automation_enabled;
        }

        // Cached before parsing, so even a false result is final; a changed settings file only
        // takes effect in a new process.
        s_has_automation_enabled_been_cached = true;
        s_is_automation_enabled = parse_qatoolkit_settings();

        if (s_is_automation_enabled) {
            Logger.log_raw("Automation is enabled!", GC_AUTOMATION_TAG);
        } else {
            Logger.log_raw("Automation is NOT enabled!", GC_AUTOMATION_TAG);
        }

        return s_is_automation_enabled;
    }

    public static boolean parse_qatoolkit_settings() {
        // Requires the QAToolkit package with a matching signature to be installed
        if(!is_qatoolkit_available()) {
            return false;
        }

        Logger.log(Logger.LOG_LEVEL.DEBUG, GC_AUTOMATION_TAG + ": Checking for QA Toolkit settings file at location " + QATOOLKIT_SETTINGS_PATH);
        BufferedReader br = null;
        try {
            // The whole file is read line by line and rejoined with the platform line separator
            // before parsing; for example, {"AutomationEnabled": true} yields true.
            br = new BufferedReader(new FileReader(QATOOLKIT_SETTINGS_PATH));
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append(System.lineSeparator());
                line = br.readLine();
            }

            String everything = sb.toString();
            try {
                JSONObject obj = new JSONObject(everything);
                // A missing AutomationEnabled key, or a value that getBoolean cannot read as a
                // boolean, throws JSONException and gives false.
                return obj.getBoolean(AUTOMATION_ENABLED_KEY);
            } catch (JSONException e) {
                return false;
            }

        }
        catch(Exception e) {
            return false;
        }
        finally {
            // A return inside finally replaces the try's result: if close throws, even a true
            // result becomes false. When the file could not be opened, br is still null, so close
            // throws and false is returned.
            try {
                br.close();
            }
            catch(Exception e) {
                return false;
            }
        }
    }

    public static void log(String a_json_string) { log(a_json_string, null); }

    public static void log(String a_json_string, Map<String, ?> a_json_obj) {
        // The first call may trigger the package check and file read through is_enabled; later
        // calls only read the cached flag.
        if(!is_enabled())
        {
            return;
        }

        // With a map, the line is the string, '=', then the map as JSON. For example,
        // log("AdSystem", a map of Provider to AdMob) writes AdSystem={"Provider":"AdMob"}. With a
        // null map the string is written unchanged.
        String log_json = a_json_obj != null ? a_json_string + '=' + new JSONObject(a_json_obj).toString() : a_json_string;
        Logger.log_raw(log_json, GC_AUTOMATION_TAG);
    }

}
