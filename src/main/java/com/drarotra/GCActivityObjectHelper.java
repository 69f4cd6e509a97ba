package com.drarotra;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Takes every lifecycle call that GCUnityPlayerActivity forwards and passes it on to the
 * project's lifecycle listeners: GooglePlayServicesActivityListener and GCAppsFlyer. Calls that no
 * listener needs end here.
 */
public class GCActivityObjectHelper
{
	/**
	 * The listeners reach the activity through the engine's player, so it is not kept here.
	 */
	public GCActivityObjectHelper(Activity activity)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
		GooglePlayServicesActivityListener.onCreate(savedInstanceState);
		GCAppsFlyer.onCreate(savedInstanceState);
	}

	public void onResume()
	{
		GooglePlayServicesActivityListener.onResume();
	}

	public void onPause()
	{
		GooglePlayServicesActivityListener.onPause();
	}

	public void onDestroy()
	{
		GooglePlayServicesActivityListener.onDestroy();
	}

	public void onActivityResult(int request_code, int result_code, Intent data)
	{
		GooglePlayServicesActivityListener.onActivityResult(request_code, result_code, data);
	}

	public void onNewIntent(Intent intent) {}
	public void onStart() {}
	public void onStop() {}
	public void onRestart() {}
	public void onBackPressed() {}
	public void onSaveInstanceState(Bundle savedInstanceState) {}
	public void onRestoreInstanceState(Bundle savedInstanceState) {}
	public void onConfigurationChanged(Configuration newConfig) {}
}
