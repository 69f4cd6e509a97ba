/*
 * Keeps process-wide static state about Google Play Services availability and the device's
 * advertising ID. onCreate starts a background thread that fetches the advertising ID and the
 * limit-ad-tracking setting, falling back to ANDROID_ID when that fails. onResume rechecks
 * availability and, for a user-recoverable error, shows the Play Services error dialog tagged with
 * REQUEST_CODE_RECOVER_PLAY_SERVICES. onActivityResult records when that dialog's flow is
 * cancelled, which suppresses further dialogs for the rest of the process. The getters read this
 * state without locking.
 */
package com.drarotra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

/*
 * Helper class to check if Google Play Services is available.
 */
public class GooglePlayServicesActivityListener 
{
	private static boolean s_is_google_play_installed = false;
	private static boolean s_has_user_declined_install = false;
	/**
	 * These two fields are volatile because the ID thread writes them while other threads read
	 * them. Until that thread finishes, the ID reads null and tracking reads false.
	 */
	private static volatile boolean s_is_ad_tracking_enabled = false;
	private static volatile String s_google_advertising_id;
	
	/**
	 * This code links the error dialog shown in process_google_play_availability to the result
	 * checked in onActivityResult.
	 */
	public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 648512;
	
	public static void onCreate(Bundle savedInstanceState)
	{
		Thread id_processing_thread = new Thread(new Runnable() {
			public void run()
			{
				Context context = UnityPlayer.currentActivity.getApplicationContext();
				try
				{
					// getAdvertisingIdInfo blocks on a service call and must not run on the main
					// thread, which is why this work happens on a separate thread.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

					s_google_advertising_id = adInfo.getId();
					s_is_ad_tracking_enabled = !adInfo.isLimitAdTrackingEnabled();
					Log.v("DraroTra", "Google Advertising ID set: " + s_google_advertising_id);
				} 
				catch(Exception e)
				{
					e.printStackTrace();
					// On this path s_is_ad_tracking_enabled keeps its previous value, which is
					// false unless an earlier query succeeded.
					s_google_advertising_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
					Log.v("DraroTra", "Google Advertising ID unable to be queried; falling back to Android ID: " + s_google_advertising_id);
				}
			}
		});
		id_processing_thread.start();
	}
	
	public static void onDestroy()
	{
		
	}
	
	public static void onResume()
	{
		process_google_play_availability();
	}
	
	public static void onPause()
	{
		
	}
	
	public static void onActivityResult (int request_code, int result_code, Intent data) 
	{
		Log.v("DraroTra", "GooglePlayServicesActivityListener: Got activity result with code " + request_code);
		
		if(request_code == REQUEST_CODE_RECOVER_PLAY_SERVICES)
		{
		    if (result_code == Activity.RESULT_CANCELED)
		    {
		    	Log.v("DraroTra", "GooglePlayServicesActivityListener: Google Play Services installer was canceled; will not attempt to install it again.");
		    	// Only a cancelled result sets the flag. Any other result leaves it unchanged, so
		    	// the next onResume may show the dialog again.
		    	s_has_user_declined_install = true;
		    }
		}
	}
	
	public static void process_google_play_availability()
	{
		Log.v("DraroTra", "Processing Google Play availability for GooglePlayServices.");
		Activity current_activity = UnityPlayer.currentActivity;
		// The installed flag is recomputed on every call, so it follows Play Services being
		// installed or removed between resumes.
		int google_play_service_availability_state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(current_activity.getApplicationContext());
		if(google_play_service_availability_state == ConnectionResult.SUCCESS)
		{
			Log.v("DraroTra", "Google Play was available for GooglePlayServices.");
			s_is_google_play_installed = true;	
		}
		else
		{
			Log.w("DraroTra", "Google Play was unavailable. Trying to recover...");
			s_is_google_play_installed = false;
			if( GooglePlayServicesUtil.isUserRecoverableError(google_play_service_availability_state) && !s_has_user_declined_install )
			{
				// getErrorDialog may return null for some codes, so the dialog is shown only when
				// one is built.
				Dialog error_dialog = GooglePlayServicesUtil.getErrorDialog(google_play_service_availability_state, current_activity, REQUEST_CODE_RECOVER_PLAY_SERVICES);
				if(error_dialog != null)
				{
					error_dialog.show();
				}
			}
		}
	}
	
	public static boolean is_google_play_available()
	{
		return s_is_google_play_installed;
	}
	
	public static boolean has_user_declined_install()
	{
		return s_has_user_declined_install;
	}

	public static String get_google_advertising_id() { return s_google_advertising_id; }

	public static boolean get_is_ad_tracking_enabled() { return s_is_ad_tracking_enabled; }
}
