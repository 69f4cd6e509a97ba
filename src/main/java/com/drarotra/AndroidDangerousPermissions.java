package com.drarotra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class holds the permissions that are required to be granted with the
 * runtime permissions model.
 * They are known as "dangerous" per the Android documentation.
 */
@TargetApi(Build.VERSION_CODES.M)
@SuppressLint("UseSparseArrays")
public class AndroidDangerousPermissions {

    /*
     * Grouped per permission type. Each code from 0 to 23 must stay unique and must appear in
     * both maps below. Adding a permission needs a constant and one entry in each map.
     */
    public static final int READ_CALENDAR = 0;
    public static final int WRITE_CALENDAR = 1;

    public static final int CAMERA = 2;

    public static final int READ_CONTACTS = 3;
    public static final int WRITE_CONTACTS = 4;
    public static final int GET_ACCOUNTS = 5;

    public static final int ACCESS_FINE_LOCATION = 6;
    public static final int ACCESS_COARSE_LOCATION = 7;

    public static final int RECORD_AUDIO = 8;

    public static final int READ_PHONE_STATE = 9;
    public static final int CALL_PHONE = 10;
    public static final int READ_CALL_LOG = 11;
    public static final int WRITE_CALL_LOG = 12;
    public static final int ADD_VOICEMAIL = 13;
    public static final int USE_SIP = 14;
    public static final int PROCESS_OUTGOING_CALLS = 15;

    public static final int BODY_SENSORS = 16;

    public static final int SEND_SMS = 17;
    public static final int RECEIVE_SMS = 18;
    public static final int READ_SMS = 19;
    public static final int RECEIVE_WAP_PUSH = 20;
    public static final int RECEIVE_MMS = 21;

    public static final int READ_EXTERNAL_STORAGE = 22;
    public static final int WRITE_EXTERNAL_STORAGE = 23;


    // For unknown permission requests.
    public final static int UNKNOWN_PERMISSION = -1;

    /**
     * Map the request codes with the permissions as they are specified in the Android SDK.
     */
    public static final Map<Integer, String> REQUEST_CODE_TO_PERMISSION_MAP;
    /**
     * Once wrapped as unmodifiable, any later put on this map throws
     * UnsupportedOperationException.
     */
    static
    {
        Map<Integer, String> permissionMap = new HashMap<>();
        permissionMap.put(READ_CALENDAR, Manifest.permission.READ_CALENDAR);
        permissionMap.put(WRITE_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        permissionMap.put(CAMERA, Manifest.permission.CAMERA);

        permissionMap.put(READ_CONTACTS, Manifest.permission.READ_CONTACTS);
        permissionMap.put(WRITE_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        permissionMap.put(GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);

        permissionMap.put(ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        permissionMap.put(ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        permissionMap.put(RECORD_AUDIO, Manifest.permission.RECORD_AUDIO);

        permissionMap.put(READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
        permissionMap.put(CALL_PHONE, Manifest.permission.CALL_PHONE);
        permissionMap.put(READ_CALL_LOG, Manifest.permission.READ_CALL_LOG);
        permissionMap.put(WRITE_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        permissionMap.put(ADD_VOICEMAIL, Manifest.permission.ADD_VOICEMAIL);
        permissionMap.put(USE_SIP, Manifest.permission.USE_SIP);
        permissionMap.put(PROCESS_OUTGOING_CALLS, Manifest.permission.PROCESS_OUTGOING_CALLS);

        permissionMap.put(BODY_SENSORS, Manifest.permission.BODY_SENSORS);

        permissionMap.put(SEND_SMS, Manifest.permission.SEND_SMS);
        permissionMap.put(RECEIVE_SMS, Manifest.permission.RECEIVE_SMS);
        permissionMap.put(READ_SMS, Manifest.permission.READ_SMS);
        permissionMap.put(RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_WAP_PUSH);
        permissionMap.put(RECEIVE_MMS, Manifest.permission.RECEIVE_MMS);

        permissionMap.put(READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionMap.put(WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        REQUEST_CODE_TO_PERMISSION_MAP = Collections.unmodifiableMap(permissionMap);
    }

    /**
     * Map the permissions with the request codes as they are specified in the Android SDK.
     */
    public static final Map<String, Integer> PERMISSION_TO_REQUEST_CODE_MAP;
    /**
     * This is the inverse of the map above and must be kept in step with it. For example, CAMERA
     * is 2 in both directions.
     */
    static
    {
        Map<String, Integer> requestMap = new HashMap<>();
        requestMap.put(Manifest.permission.READ_CALENDAR, READ_CALENDAR);
        requestMap.put(Manifest.permission.WRITE_CALENDAR, WRITE_CALENDAR);

        requestMap.put(Manifest.permission.CAMERA, CAMERA);

        requestMap.put(Manifest.permission.READ_CONTACTS, READ_CONTACTS);
        requestMap.put(Manifest.permission.WRITE_CONTACTS, WRITE_CONTACTS);
        requestMap.put(Manifest.permission.GET_ACCOUNTS, GET_ACCOUNTS);

        requestMap.put(Manifest.permission.ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION);
        requestMap.put(Manifest.permission.ACCESS_COARSE_LOCATION, ACCESS_COARSE_LOCATION);

        requestMap.put(Manifest.permission.RECORD_AUDIO, RECORD_AUDIO);

        requestMap.put(Manifest.permission.READ_PHONE_STATE, READ_PHONE_STATE);
        requestMap.put(Manifest.permission.CALL_PHONE, CALL_PHONE);
        requestMap.put(Manifest.permission.READ_CALL_LOG, READ_CALL_LOG);
        requestMap.put(Manifest.permission.WRITE_CALL_LOG, WRITE_CALL_LOG);
        requestMap.put(Manifest.permission.ADD_VOICEMAIL, ADD_VOICEMAIL);
        requestMap.put(Manifest.permission.USE_SIP, USE_SIP);
        requestMap.put(Manifest.permission.PROCESS_OUTGOING_CALLS, PROCESS_OUTGOING_CALLS);

        requestMap.put(Manifest.permission.BODY_SENSORS, BODY_SENSORS);

        requestMap.put(Manifest.permission.SEND_SMS, SEND_SMS);
        requestMap.put(Manifest.permission.RECEIVE_SMS, RECEIVE_SMS);
        requestMap.put(Manifest.permission.READ_SMS, READ_SMS);
        requestMap.put(Manifest.permission.RECEIVE_WAP_PUSH, RECEIVE_WAP_PUSH);
        requestMap.put(Manifest.permission.RECEIVE_MMS, RECEIVE_MMS);

        requestMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        requestMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);

        PERMISSION_TO_REQUEST_CODE_MAP = Collections.unmodifiableMap(requestMap);
    }

    /**
     * Get the permission associated to a particular request code.
     *
     * @param requestCode The request code.
     * @return The permission, if it is found, or "UNKNOWN_PERMISSION" if no valid one was found for the
     * request code.
     */
    public static String get_permission(int requestCode)
    {
        // Any code without an entry, such as -1 or 24, gives null here.
        String result = REQUEST_CODE_TO_PERMISSION_MAP.get(requestCode);
        // The fallback is the string "UNKNOWN_PERMISSION", not the int constant, so callers have
        // to compare the text.
        if (result == null)
            result = "UNKNOWN_PERMISSION";
        return result;
    }

    /**
     * Get the permission request code associated to a particular permission.
     *
     * @param permission The permission to get the request code of, as an example:
     *                   "android.permission.ACCESS_FINE_LOCATION".
     * @return The request code, or -1 if no valid one was found for the permission.
     */
    public static int get_request_code(String permission) {
        // A null or unlisted name finds no entry.
        Integer val = PERMISSION_TO_REQUEST_CODE_MAP.get(permission);
        // The null check comes before unboxing.
        return val != null ? val : UNKNOWN_PERMISSION;
    }

}
