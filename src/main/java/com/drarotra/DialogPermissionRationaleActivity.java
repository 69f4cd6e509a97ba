/*
 * Dialog-style activity that explains a denied permission and lets the user either ask again or
 * decline. It reads the permission code from its launch intent and maps it to a permission name.
 * Try again re-issues the system request from NativeUtilities' activity, so the result is
 * delivered there, then closes this dialog; No thanks sends onRequestPermissionsResultDenied with
 * the code and closes. Outside taps and back are ignored, so one of the two buttons must be
 * pressed.
 */
package com.drarotra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import com.drarotra.gcstartupactivity.R;

public class DialogPermissionRationaleActivity extends Activity {
    public static final String PERMISSION_CODE_KEY = "com.drarotra.permission_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_permission_rationale);

        // Disable close-on-touch-outside for this dialog
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        // A missing extra gives UNKNOWN_PERMISSION, which is passed to the permission lookup as
        // it is.
        final int permission_code = intent.getIntExtra(PERMISSION_CODE_KEY, AndroidDangerousPermissions.UNKNOWN_PERMISSION);
        final String permission_name = AndroidDangerousPermissions.get_permission(permission_code);

        Button try_again = findViewById(R.id.button_try_again);
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using permission_code as the request code lets the main activity's callback
                // match the result to this permission.
                ActivityCompat.requestPermissions(NativeUtilities.get_activity(), new String[]{permission_name},
                        permission_code);
                finish();
            }
        });

        Button no_thanks = findViewById(R.id.button_no_thanks);
        no_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(Logger.LOG_LEVEL.DEBUG, "DialogPermissionRationaleActivity: Denied: " + permission_name);
                NativeUtilities.send_message("onRequestPermissionsResultDenied", String.valueOf(permission_code));

                finish();
            }
        });
    }

    // Disable back button
    @Override
    public void onBackPressed() {
    }
}
