/*
 * Forwards the Unity player activity's lifecycle callbacks to a GCActivityObjectHelper created in
 * onCreate. Every override except onSaveInstanceState and onRequestPermissionsResult calls super
 * first and then the helper. onSaveInstanceState calls the helper first. onResume also re-applies
 * immersive fullscreen flags each time the activity returns to the foreground. Permission results
 * are sent to Unity through NativeUtilities.send_message as granted or denied, except a
 * coarse-location denial that still allows a rationale, which opens
 * DialogPermissionRationaleActivity instead of sending anything.
 */
package com.drarotra;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.drarotra.Logger.LOG_LEVEL;
import com.unity3d.player.UnityPlayerActivity;

/*
 * GC specialized Unity Player Activity.
 */
public class GCUnityPlayerActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// The helper is built only after super.onCreate so it receives a fully created
			// activity. Any exception from construction or from its onCreate is logged at ERROR
			// and swallowed, so activity creation still completes.
			m_activity_helper = new GCActivityObjectHelper(this);
			m_activity_helper.onCreate(savedInstanceState);
		}
		catch(Exception e)
		{
			Logger.log(LOG_LEVEL.ERROR, "Failed to create proxyHelper: " + e.getMessage());
		}
	}
	
	@Override 
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		m_activity_helper.onNewIntent(intent);  
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		m_activity_helper.onActivityResult(requestCode, resultCode, data);
	}
	   
    @Override
    protected void onStart()
    {
    	super.onStart();
    	m_activity_helper.onStart();
    }
 
    @Override
    protected void onStop()
    {
    	super.onStop();
    	m_activity_helper.onStop();
    }
    
    @Override
    protected void onDestroy ()
    {
    	super.onDestroy();
    	m_activity_helper.onDestroy();
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        m_activity_helper.onRestart();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	m_activity_helper.onPause();
    }
    
    @Override
    public void onResume()
    { 
        super.onResume();
        m_activity_helper.onResume();
        
        // Hide the system bars and lay the content out behind them.
        Window window = getWindow();
        if(window == null)
        {
        	// With no window there is nothing to style, but the helper has already been told about
        	// the resume.
        	return;
        }
        
        View view = window.getDecorView();
		// Reading the current flags and OR-ing into them keeps any visibility flags already set
		// elsewhere. The LAYOUT_* flags size the content as if the bars were absent, so the layout
		// does not jump when the bars appear or disappear. HIDE_NAVIGATION and FULLSCREEN actually
		// hide the bars. The system clears the hide flags on user interaction, which is why this
		// runs on every resume.
		int system_ui_visibility = view.getSystemUiVisibility();
		system_ui_visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		system_ui_visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		system_ui_visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		system_ui_visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		system_ui_visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		view.setSystemUiVisibility(system_ui_visibility);
    }
    
    @Override
    public void onBackPressed()
    {
		super.onBackPressed();
		m_activity_helper.onBackPressed();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	// The helper writes into the bundle before the base class saves its own state, so the
    	// helper's entries are already present when super stores the bundle.
    	m_activity_helper.onSaveInstanceState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
		super.onRestoreInstanceState(savedInstanceState);
		m_activity_helper.onRestoreInstanceState(savedInstanceState);	
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		m_activity_helper.onConfigurationChanged(newConfig);
	}
    
    @Override
    public void onRequestPermissionsResult (int request_code, String[] permissions, int[] grant_results)
    {
    	// TextUtils.join takes an Object array or an Iterable, so the primitive results are boxed
    	// before they are joined for the log line.
    	Integer[] boxed_grant_results = new Integer[grant_results.length];
    	for(int i = 0; i < grant_results.length; i++)
		{
			boxed_grant_results[i] = grant_results[i];
		}
    	Logger.log(LOG_LEVEL.DEBUG, String.format("GCUnityPlayerActivity: onRequestPermissionsResult: request_code: %s, permissions: %s, grant_results: %s", String.valueOf(request_code), TextUtils.join(",", permissions), TextUtils.join(",", boxed_grant_results)));
    	// Only the coarse location request may show the rationale dialog on denial.
    	if(request_code != AndroidDangerousPermissions.ACCESS_COARSE_LOCATION)
		{
			// Only the first result is checked. An empty array, as when the request is
			// interrupted, counts as a denial. The message parameter is the request code as text,
			// so request code 7 is sent as "7".
			if(grant_results.length > 0 && grant_results[0] == PackageManager.PERMISSION_GRANTED)
			{
				Logger.log(LOG_LEVEL.DEBUG, "GCUnityPlayerActivity: onRequestPermissionsResult: Granted " + AndroidDangerousPermissions.get_permission(request_code));
				NativeUtilities.send_message("onRequestPermissionsResultGranted", String.valueOf(request_code));
			}
			else
			{
				Logger.log(LOG_LEVEL.DEBUG, "GCUnityPlayerActivity: onRequestPermissionsResult: Denied " + AndroidDangerousPermissions.get_permission(request_code));
				NativeUtilities.send_message("onRequestPermissionsResultDenied", String.valueOf(request_code));
			}
		}
		else
		{
			if(grant_results.length > 0 && grant_results[0] == PackageManager.PERMISSION_GRANTED)
			{
				Logger.log(LOG_LEVEL.DEBUG, "GCUnityPlayerActivity: onRequestPermissionsResult: Granted " + AndroidDangerousPermissions.get_permission(request_code));
				NativeUtilities.send_message("onRequestPermissionsResultGranted", String.valueOf(request_code));
			}
			else
			{
				// This checks the coarse-location permission itself, whatever the permissions
				// array holds. The call returns true after an earlier denial that was not marked
				// "don't ask again". In that case the rationale activity is shown and no message
				// goes to Unity here. A false result means a permanent denial, and Unity receives
				// Denied.
				boolean is_denied_once = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
				if(is_denied_once)
				{
					show_rationale_dialog_activity(request_code);
				}
				else
				{
					Logger.log(LOG_LEVEL.DEBUG, "GCUnityPlayerActivity: onRequestPermissionsResult: Denied " + AndroidDangerousPermissions.get_permission(request_code));
					NativeUtilities.send_message("onRequestPermissionsResultDenied", String.valueOf(request_code));
				}
			}
		}
    }
    
    private void show_rationale_dialog_activity(int request_code)
    {
    	// The request code travels to the rationale activity as an int extra under
    	// PERMISSION_CODE_KEY.
    	Intent rationale_intent = new Intent(this, DialogPermissionRationaleActivity.class);
    	rationale_intent.putExtra(DialogPermissionRationaleActivity.PERMISSION_CODE_KEY, request_code);
    	startActivity(rationale_intent);
    }

	// Instance of our activity helper.
	private GCActivityObjectHelper m_activity_helper;
}
