/*
 * Opens store pages for a package, or launches installed apps, using the activity returned by
 * NativeUtilities.get_activity. open_market tries store URIs in a fixed order. Each
 * ActivityNotFoundException moves it on to the next URI, and the last one is a web address for a
 * browser. launch_application starts the package's launcher intent, or falls back to open_market
 * when asked. is_application_installed queries PackageManager.
 */
package com.drarotra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/*
 * Market utilities
 */
public class MarketUtilities 
{
	public static void open_market(String package_name, boolean is_amazon_device)
	{
		Intent intent = new Intent();
		// A single Intent is reused across all fallback attempts; only its data URI changes
		// between them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction(Intent.ACTION_VIEW);
		Activity activity = NativeUtilities.get_activity();

		
		if( is_amazon_device )
		{
			try 
			{
				intent.setData(Uri.parse("amzn://apps/android?p=" + package_name));
				activity.startActivity(intent);
			} 
			catch (ActivityNotFoundException anfe) 
			{
				try 
				{
					intent.setData(Uri.parse("market://details?id=" + package_name));
					activity.startActivity(intent);
				} 
				catch (ActivityNotFoundException anfe2) 
				{
					// This last web fallback is not wrapped in a try block. If no app handles the
					// URI, the ActivityNotFoundException reaches the caller.
					intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + package_name));
					activity.startActivity(intent);
				}
			}
		}
		else
		{
			try 
			{
				intent.setData(Uri.parse("market://details?id=" + package_name));
				activity.startActivity(intent);
			} 
			catch (ActivityNotFoundException anfe) 
			{
				intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
				activity.startActivity(intent);
			}
		}
	}
	
	public static void launch_application(String package_name, boolean open_market, boolean is_amazon_device)
	{
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity. The store is then opened only if open_market is true; otherwise
		// nothing happens.
		Intent launch_intent = NativeUtilities.get_activity().getPackageManager().getLaunchIntentForPackage(package_name);
		if(launch_intent != null)
		{
			launch_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//can be omitted if you don't want to run it as new task
			NativeUtilities.get_activity().startActivity(launch_intent);
		}
		else if(open_market)
		{
			open_market(package_name, is_amazon_device);
		}
	}
	
	public static boolean is_application_installed(String package_name)
	{
		PackageManager pm = NativeUtilities.get_activity().getPackageManager();
		PackageInfo info = null;
		try
		{
			// Flags 0 ask for basic package info only. A package that is not installed raises
			// NameNotFoundException, which is mapped to false.
			info = pm.getPackageInfo(package_name, 0);
			if(info != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
