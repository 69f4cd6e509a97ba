/*
 * Bridges the IronSource mediation SDK to a Unity game. Unity calls methods on one shared instance
 * to set up the SDK and to request offerwall, rewarded video, interstitial and banner ads. The
 * same instance receives the SDK's listener callbacks and turns them into messages sent through
 * NativeUtilities to the named callback object. Most events go out twice, once under a plain name
 * and once under a track_ name, carrying either the placement alias prefixed with IronSource_ or a
 * Gson JSON map. Request methods store the current placement alias and id in fields that later
 * callbacks read back, so each ad type reports against its latest request. View and SDK work is
 * posted to the activity's UI thread.
 */
package com.drarotra;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drarotra.AdvertisingUtilities.ViewPosition;
import com.drarotra.Logger.LOG_LEVEL;
import com.google.gson.Gson;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class GCIronSourceAndroid implements OfferwallListener, RewardedVideoListener, InterstitialListener, BannerListener
{
	/**
	 * Created lazily by instance(). create_banner hands this same object to the banner as its
	 * listener.
	 */
	private static GCIronSourceAndroid s_instance;
	/**
	 * Set only by init. Only show_offerwall and check_offerwall_account check it; the rewarded,
	 * interstitial and banner paths call the SDK regardless.
	 */
	private boolean m_is_iron_source_initialized = false;
	/**
	 * Shared by offerwall and rewarded video. Whichever of init_offerwall or init_rewarded_video
	 * ran last decides whether reward-granted events are sent alongside the earned event.
	 */
	private boolean m_client_side_rewarding_enabled = true;
	/**
	 * Each alias is stored when its ad type is requested or shown, and that type's callbacks read
	 * it back. A callback therefore reports the alias of the latest request for that type.
	 */
	private String m_placement_alias_offerwall = "";
	private String m_placement_alias_incentivized = "";
	private String m_placement_alias_interstitial = "";
	private String m_placement_alias_banner = "";
	/**
	 * Kept so onInterstitialAdReady can show the ad later, using the placement id of the request
	 * that started the load.
	 */
	private String m_placement_id_interstitial = "";
	/**
	 * Copied from cache_ad when request_interstitial has to start a load. onInterstitialAdReady
	 * shows the ad right away only when this is false.
	 */
	private boolean m_cache_next_interstitial = false;
	/**
	 * The one live banner view. It is null before create_banner runs and again after
	 * destroy_banner's UI-thread step.
	 */
	private IronSourceBannerLayout m_banner = null;
	/**
	 * Remembered so refresh_banner can rebuild the banner in the same place and onBannerAdLoaded
	 * can position the layout.
	 */
	private ViewPosition m_last_banner_position = ViewPosition.Bottom;

	/**
	 * Name of the Unity object that receives every message. It stays DEFAULT until
	 * set_callback_object is given a non-empty name.
	 */
	private static String s_message_target_object = "DEFAULT";

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static GCIronSourceAndroid instance()
	{
		if(s_instance == null)
		{
			s_instance = new GCIronSourceAndroid();
		}

		return s_instance;
	}

	public void set_callback_object(final String target_object_name)
	{
		// Null or empty names are ignored, so the previous target stays in use.
		if(target_object_name == null || target_object_name.length() <= 0)
			return;

		s_message_target_object = target_object_name;
	}

	/**
	 * Prefixes the payload with IronSource_, so alias main goes out as IronSource_main and an
	 * empty alias as just IronSource_.
	 */
	private static void fire_unity_event(String event_name, String data)
	{
		NativeUtilities.send_message(s_message_target_object, event_name, "IronSource_" + data);
	}

	/**
	 * Sends the JSON unchanged, with no prefix, for events that carry several fields.
	 */
	private static void fire_unity_event_with_json(String event_name, String jsonMessage)
	{
		NativeUtilities.send_message(s_message_target_object, event_name, jsonMessage);
	}

	//--- Setup Methods ---------------------------------------------------------------

	public void enable_sdk_logging()
	{
		IronSource.setAdaptersDebug(true);

		// Each SDK log line is forwarded to Logger at DEBUG, prefixed with IronSource-SDK and the
		// tag name.
		IronSource.setLogListener(new LogListener() {
			@Override
			public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int log_level)
			{
				Logger.log(Logger.LOG_LEVEL.DEBUG, "IronSource-SDK: " + ironSourceTag.name() + ": " + message);
			}
		});
	}

	public void init(final String app_id, final String user_id)
	{
		// The user id is set before init so it is in place when the SDK starts; set_user_id can
		// change it later. The ready flag is raised only after init returns.
		IronSource.setUserId(user_id);
		IronSource.init(NativeUtilities.get_activity(), app_id);
		m_is_iron_source_initialized = true;
	}

	public void set_user_id(final String user_id)
	{
		IronSource.setUserId(user_id);
	}

	public void specify_gdpr_consent(boolean has_consent)
	{
		IronSource.setConsent(has_consent);
	}

	//--- Offerwall Methods ---------------------------------------------------------------

	public void init_offerwall(boolean client_side_rewarding_enabled)
	{
		// Client-side callbacks on the SDK config are switched on whatever the argument is. The
		// argument only decides whether onOfferwallAdCredited sends granted events and returns
		// true.
		m_client_side_rewarding_enabled = client_side_rewarding_enabled;
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
		IronSource.setOfferwallListener(this);
	}

	public void show_offerwall(final String placement_alias)
	{
		// Before init this returns silently, with no event sent to Unity.
		if(!m_is_iron_source_initialized)
		{
			return;
		}

		// The alias is stored for the offerwall callbacks, since the SDK call itself takes no
		// placement.
		m_placement_alias_offerwall = placement_alias;
		IronSource.showOfferwall();
	}

	public void check_offerwall_account()
	{
		if(!m_is_iron_source_initialized)
		{
			return;
		}

		// The result arrives later through onOfferwallAdCredited, or through
		// onGetOfferwallCreditsFailed on failure.
		IronSource.getOfferwallCredits();
	}

	@Override
	public void onOfferwallAvailable(boolean isAvailable)
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAvailable: " + String.valueOf(isAvailable));
	}

	@Override
	public void onOfferwallOpened()
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallOpened: " + "Offerwall displayed for placement alias: " + m_placement_alias_offerwall);
		// Reuses the incentivized event names, with IS_OFFERWALL true in the JSON so Unity can
		// tell offerwall from rewarded video. Only the open is passed to the automation log.
		fire_unity_event("incentivized_displayed_listener", m_placement_alias_offerwall);
		Map<String, Object> unityData = new HashMap<>();
		unityData.put("GC_PROVIDER_NAME", "IronSource");
		unityData.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
		unityData.put("IS_OFFERWALL", true);
		unityData.put("ACTION_TYPE", "Displayed");

		fire_unity_event_with_json("track_incentivized_action_listener", new Gson().toJson(unityData));
		GCAdCommon.automation_log_ad_info("IronSource", m_placement_alias_offerwall, "Displayed", "Incentivized");
	}

	@Override
	public void onOfferwallClosed()
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallClosed: " + "Offerwall dismissed for placement alias: " + m_placement_alias_offerwall);
		fire_unity_event("incentivized_dismissed_listener", m_placement_alias_offerwall);
		Map<String, Object> unityData = new HashMap<>();
		unityData.put("GC_PROVIDER_NAME", "IronSource");
		unityData.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
		unityData.put("IS_OFFERWALL", true);
		unityData.put("ACTION_TYPE", "Dismissed");

		fire_unity_event_with_json("track_incentivized_action_listener", new Gson().toJson(unityData));
	}

	@Override
	public void onOfferwallShowFailed(IronSourceError error)
	{
		Logger.log(LOG_LEVEL.WARNING, "GCIronSourceAndroid: onOfferwallShowFailed: " + "Offerwall failed to display for placement alias: " + m_placement_alias_offerwall + "; error: " + error.getErrorMessage());
		// A show failure is reported under the failed_to_load name, the same one used for load
		// failures.
		fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_offerwall);
		Map<String, Object> unityData = new HashMap<>();
		unityData.put("GC_PROVIDER_NAME", "IronSource");
		unityData.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
		unityData.put("IS_OFFERWALL", true);
		unityData.put("ACTION_TYPE", "FailedToLoad");

		fire_unity_event_with_json("track_incentivized_action_listener", new Gson().toJson(unityData));
	}

	@Override
	public void onGetOfferwallCreditsFailed(IronSourceError error)
	{
		// Only logged; Unity gets no event for a failed credit check.
		Logger.log(LOG_LEVEL.ERROR, "GCIronSourceAndroid: onGetOfferwallCreditsFailed: Error: " + error.getErrorCode() + ", " + error.getErrorMessage());
	}

	/**
	 * Whatever this returns goes back to the IronSource SDK as whether the credits were taken. A
	 * zero or negative credit returns true with no event, and a total (totalCreditsFlag) returns
	 * false with no event. With client-side rewarding off, it returns false after only the earned
	 * event has gone out.
	 */
	@Override
	public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag)
	{
		if(credits <= 0)
		{
			return true;
		}

		if(totalCreditsFlag)
		{
			Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAdCredited: " + "total_credits_flag was set, will not give credit.");
			return false;
		}

		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onOfferwallAdCredited: " + "Reward succeeded: credit: " + credits + ", total_credits: " + totalCredits);
		Map<String, Object> unityData = new HashMap<>();
		unityData.put("GC_PROVIDER_NAME", "IronSource");
		unityData.put("GC_PLACEMENT_ALIAS", m_placement_alias_offerwall);
		unityData.put("IS_OFFERWALL", true);
		unityData.put("REWARD_AMOUNT", String.valueOf(credits));
		String jsonMessage = new Gson().toJson(unityData);

		// The earned event is sent before the client-side check, so Unity sees it in both modes.
		// Example: with credits 5, the flag false and client-side rewarding on, earned, granted
		// and track granted all go out with REWARD_AMOUNT 5, and the method returns true.
		fire_unity_event_with_json("track_incentivized_reward_earned_listener", jsonMessage);

		if(!m_client_side_rewarding_enabled)
		{
			return false;
		}

		fire_unity_event_with_json("incentivized_reward_granted_listener", jsonMessage);
		fire_unity_event_with_json("track_incentivized_reward_granted_listener", jsonMessage);
		return true;
	}

	//--- Incentivized Methods ---------------------------------------------------------------

	public void init_rewarded_video(boolean client_side_rewarding_enabled)
	{
		// Overwrites the same flag that init_offerwall sets.
		m_client_side_rewarding_enabled = client_side_rewarding_enabled;
		IronSource.setRewardedVideoListener(this);
	}

	public String get_current_incentivized_placement_alias()
	{
		return m_placement_alias_incentivized;
	}

	public void request_incentivized(final String placement_alias, final String placement_id, final boolean cache_ad)
	{
		// The alias is stored at once, before the UI-thread work, so any failure event below
		// carries the new alias. The SDK is never asked to load here. If no video is ready, Unity
		// gets failed events and must retry later. With a ready video, cache_ad true returns with
		// no event and cache_ad false shows it.
		m_placement_alias_incentivized = placement_alias;
		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// TextUtils.isEmpty treats null and empty alike, so both fail before the SDK is
				// consulted.
				if(TextUtils.isEmpty(placement_id))
				{
					fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
					fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
					Logger.log(Logger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_incentivized: " + "Placement id is empty.");
					return;
				}

				if(has_cached_incentivized())
				{
					if(!cache_ad)
					{
						// show_incentivized posts to the UI thread again. runOnUiThread runs it at
						// once because this is already the UI thread, and it checks the id and
						// availability a second time.
						show_incentivized(placement_id);
					}

					return;
				}

				fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
				fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
				Logger.log(Logger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_incentivized: " + "No video ready, try again later.");
			}
		});
	}

	private void show_incentivized(final String placement_id)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_incentivized: Attempting to show incentivized for placement id: " + placement_id);
		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(TextUtils.isEmpty(placement_id))
				{
					fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
					fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
					Logger.log(Logger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_incentivized: " + "Placement id is empty.");
					return;
				}

				if(has_cached_incentivized())
				{
					Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_incentivized: " + "Incentivized is ready.");
					IronSource.showRewardedVideo(placement_id);
				}
				else
				{
					// An ad that became unavailable between the request and this check is reported
					// as failed to load.
					Logger.log(Logger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_incentivized: " + "Incentivized not loaded.");
					fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
					fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
				}
			}
		});
	}

	/**
	 * Logs each call, then asks the SDK whether a rewarded video is ready.
	 */
	public boolean has_cached_incentivized()
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: has_cached_incentivized: " + "Checking for cached incentivized.");
		return IronSource.isRewardedVideoAvailable();
	}

	private void handle_incentivized_reward_succeeded(String jsonMessage)
	{
		// Earned always goes out; granted and track granted follow only when client-side rewarding
		// is on.
		fire_unity_event_with_json("track_incentivized_reward_earned_listener", jsonMessage);

		if(!m_client_side_rewarding_enabled)
		{
			return;
		}

		fire_unity_event_with_json("incentivized_reward_granted_listener", jsonMessage);
		fire_unity_event_with_json("track_incentivized_reward_granted_listener", jsonMessage);
	}

	private void handle_incentivized_reward_failed(String jsonMessage)
	{
		fire_unity_event_with_json("incentivized_reward_failed_to_grant_listener", jsonMessage);
		fire_unity_event_with_json("track_incentivized_reward_failed_to_grant_listener", jsonMessage);
	}

	@Override
	public void onRewardedVideoAdOpened()
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdOpened: " + "Incentivized displayed for placement alias: " + m_placement_alias_incentivized);
		fire_unity_event("incentivized_displayed_listener", m_placement_alias_incentivized);
		fire_unity_event("track_incentivized_displayed_listener", m_placement_alias_incentivized);
		GCAdCommon.automation_log_ad_info("IronSource", m_placement_alias_incentivized, "Displayed", "Incentivized");

	}

	@Override
	public void onRewardedVideoAdClosed()
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdClosed: " + "Incentivized dismissed for placement alias: " + m_placement_alias_incentivized);
		fire_unity_event("incentivized_dismissed_listener", m_placement_alias_incentivized);
		fire_unity_event("track_incentivized_dismissed_listener", m_placement_alias_incentivized);
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean isAvailable)
	{
		if(!isAvailable)
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAvailabilityChanged: " + "Incentivized ad no longer available.");
			return;
		}

		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAvailabilityChanged: " + "Incentivized loaded for placement alias: " + m_placement_alias_incentivized);
		// Loaded events carry no alias, so Unity receives just IronSource_.
		fire_unity_event("incentivized_loaded_listener", "");
		fire_unity_event("track_incentivized_loaded_listener", "");
		GCAdCommon.automation_log_ad_info("IronSource", m_placement_alias_incentivized, "Loaded", "Incentivized");
	}

	@Override
	public void onRewardedVideoAdStarted()
	{
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdStarted");
	}

	@Override
	public void onRewardedVideoAdEnded()
	{
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdEnded");
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdRewarded: " + "Reward succeeded for " + placement.getPlacementId() + ", amount: " + placement.getRewardAmount());

		Map<String, Object> unityData = new HashMap<>();
		unityData.put("GC_PROVIDER_NAME", "IronSource");
		unityData.put("GC_PLACEMENT_ALIAS", m_placement_alias_incentivized);
		unityData.put("IS_OFFERWALL", false);

		boolean success = false;

		// A reward amount above zero counts as success. Example: amount 10 gives REWARD_AMOUNT 10
		// and the earned path. Amount 0 gives REWARD_FAILED_MESSAGE instead and the
		// failed-to-grant events.
		if(placement.getRewardAmount() > 0)
		{
			success = true;
			unityData.put("REWARD_AMOUNT", String.valueOf(placement.getRewardAmount()));
		}
		else
		{
			unityData.put("REWARD_FAILED_MESSAGE", "Reward Less Then 0");
		}

		String jsonMessage = new Gson().toJson(unityData);
		if(success)
		{
			handle_incentivized_reward_succeeded(jsonMessage);
		}
		else
		{
			handle_incentivized_reward_failed(jsonMessage);
		}
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError error)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onRewardedVideoAdShowFailed: " + "Incentivized playback error for placement alias: " + m_placement_alias_incentivized + "; error: " + error.getErrorMessage());
		// A playback failure reuses the failed_to_load event names.
		fire_unity_event("incentivized_failed_to_load_listener", m_placement_alias_incentivized);
		fire_unity_event("track_incentivized_failed_to_load_listener", m_placement_alias_incentivized);
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement)
	{
		// The log shows the SDK's placement id, while the events carry the stored alias.
		Logger.log(Logger.LOG_LEVEL.VERBOSE, "GCIronSourceAndroid: onRewardedVideoAdClicked: " + "Incentivized video was clicked for placement alias: " + placement.getPlacementId());
		fire_unity_event("incentivized_clicked_listener", m_placement_alias_incentivized);
		fire_unity_event("track_incentivized_clicked_listener", m_placement_alias_incentivized);
	}

	//--- Interstitial Methods ---------------------------------------------------------------

	public void init_interstitial()
	{
		// Registers this instance for interstitial callbacks. The load path of
		// request_interstitial depends on them to finish.
		IronSource.setInterstitialListener(this);
	}

	public String get_current_interstitial_placement_alias()
	{
		return m_placement_alias_interstitial;
	}

	public void request_interstitial(final String placement_alias, final String placement_id, final boolean cache_ad)
	{
		// Both values are stored before the UI-thread step. There are three outcomes. An empty id
		// fires failed events. A ready ad is shown when cache_ad is false, or reported as loaded
		// when it is true. Otherwise a load starts, and onInterstitialAdReady or
		// onInterstitialAdLoadFailed finishes the request. Example: cache_ad false with nothing
		// ready starts a load, then the ready callback shows the ad.
		m_placement_alias_interstitial = placement_alias;
		m_placement_id_interstitial = placement_id;

		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if(TextUtils.isEmpty(placement_id))
				{
					fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
					fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);
					Logger.log(Logger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: request_interstitial: " + "Placement id is empty.");
					return;
				}

				if(has_cached_interstitial())
				{
					if(!cache_ad)
					{
						show_interstitial(m_placement_id_interstitial);
					}
					else
					{
						fire_unity_event("interstitial_loaded_listener", m_placement_alias_interstitial);
						fire_unity_event("track_interstitial_loaded_listener", m_placement_alias_interstitial);
					}
				}
				else
				{
					// Must be set before the load starts, because onInterstitialAdReady reads it
					// to decide whether to show.
					m_cache_next_interstitial = cache_ad;
					IronSource.loadInterstitial();
				}
			}
		});

	}

	private void show_interstitial(final String placement_id)
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_interstitial: Attempting to show interstitial for placement id: " + placement_id);
		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Checked again because onInterstitialAdReady also calls this with the stored id.
				if(TextUtils.isEmpty(placement_id))
				{
					fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
					fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);
					Logger.log(Logger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_interstitial: " + "Placement id is empty.");
					return;
				}

				if(has_cached_interstitial())
				{
					Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSourceAndroid: show_interstitial: " + "Interstitial is ready.");
					IronSource.showInterstitial(placement_id);
				}
				else
				{
					Logger.log(Logger.LOG_LEVEL.WARNING, "GCIronSourceAndroid: show_interstitial: " + "Interstitial not loaded.");
					fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
					fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);
				}
			}
		});

	}

	/**
	 * Logs each call, then asks the SDK whether an interstitial is ready.
	 */
	public boolean has_cached_interstitial()
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: has_cached_interstitial: " + "Checking for cached interstitial.");
		return IronSource.isInterstitialReady();
	}

	@Override
	public void onInterstitialAdReady()
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdReady: " + "Interstitial loaded for placement: " + m_placement_alias_interstitial);
		fire_unity_event("interstitial_loaded_listener", m_placement_alias_interstitial);
		fire_unity_event("track_interstitial_loaded_listener", m_placement_alias_interstitial);
		// When cache_ad was true, the ad stays loaded until a later request_interstitial with
		// cache_ad false finds it ready and shows it.
		if(!m_cache_next_interstitial) {
			show_interstitial(m_placement_id_interstitial);
		}

	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError error)
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdLoadFailed: " + "Interstitial failed to load for placement: " + m_placement_alias_interstitial + " with error: " + error.getErrorMessage());
		fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
		fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);
	}

	@Override
	public void onInterstitialAdOpened()
	{
		// Only logged; the displayed events come from onInterstitialAdShowSucceeded.
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdOpened: " + "Interstitial opened for placement: " + m_placement_alias_interstitial);
	}

	@Override
	public void onInterstitialAdClosed()
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdClosed: " + "Interstitial closed for placement: " + m_placement_alias_interstitial);
		fire_unity_event("interstitial_dismissed_listener", m_placement_alias_interstitial);
		fire_unity_event("track_interstitial_dismissed_listener", m_placement_alias_interstitial);
	}

	@Override
	public void onInterstitialAdShowSucceeded()
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdShowSucceeded: " + "Interstitial shown for placement: " + m_placement_alias_interstitial);
		fire_unity_event("interstitial_displayed_listener", m_placement_alias_interstitial);
		fire_unity_event("track_interstitial_displayed_listener", m_placement_alias_interstitial);
	}

	@Override
	public void onInterstitialAdShowFailed(IronSourceError error)
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdShowFailed: " + "Interstitial failed to show for placement: " + m_placement_alias_interstitial + " with error: " + error.getErrorMessage());
		// A show failure reuses the failed_to_load event names.
		fire_unity_event("interstitial_failed_to_load_listener", m_placement_alias_interstitial);
		fire_unity_event("track_interstitial_failed_to_load_listener", m_placement_alias_interstitial);

	}

	@Override
	public void onInterstitialAdClicked()
	{
		Logger.log(LOG_LEVEL.DEBUG, "GCIronSourceAndroid: onInterstitialAdClicked: " + "Interstitial clicked for placement: " + m_placement_alias_interstitial);
		fire_unity_event("interstitial_clicked_listener", m_placement_alias_interstitial);
		fire_unity_event("track_interstitial_clicked_listener", m_placement_alias_interstitial);
	}

	//--- Banner Methods ---------------------------------------------------------------

	public void create_banner(final int banner_position, final String placement_alias)
	{
		// On the UI thread, any existing banner is destroyed first. destroy_banner's own
		// runOnUiThread runs at once here, so the old banner is gone before the new one is stored.
		// Position 0 means bottom; any other value, such as 1 or 5, means top.
		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: create_banner: creating banner with placement: " + placement_alias);

				if(m_banner != null)
				{
					destroy_banner();
				}

				m_placement_alias_banner = placement_alias;
				m_banner = IronSource.createBanner(NativeUtilities.get_activity(), ISBannerSize.BANNER);
				// The new banner sits at index 0 in the window's root view only while it loads.
				// onBannerAdLoaded then moves it into the shared layout.
				FrameLayout parentView = (FrameLayout) NativeUtilities.get_activity().getWindow().getDecorView().getRootView();
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				parentView.addView(m_banner, 0, layoutParams);
				// s_instance is the object instance() returns, so the banner reports to this
				// shared handler.
				m_banner.setBannerListener(s_instance);
				m_last_banner_position = (banner_position == 0 ? ViewPosition.Bottom : ViewPosition.Top);
				IronSource.loadBanner(m_banner, placement_alias);
			}
		});
	}

	/**
	 * The null check runs on the caller's thread and again on the UI thread. The layout holding
	 * the banner is reset first. The listener is then detached so no more callbacks arrive, the
	 * SDK destroys the view, and the field is cleared.
	 */
	public void destroy_banner()
	{
		if(m_banner == null)
		{
			return;
		}

		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: destroy_banner: starting to destroy the current banner");
				AdvertisingUtilities.reset_activity_layout(m_banner);
				if(m_banner != null)
				{
					m_banner.setBannerListener(null);
					IronSource.destroyBanner(m_banner);
				}

				m_banner = null;
			}
		});
	}

	/**
	 * Visibility goes through AdvertisingUtilities rather than the banner view itself. Hiding
	 * keeps the banner alive.
	 */
	public void show_banner()
	{
		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				AdvertisingUtilities.set_activity_layout_visible(true);
			}
		});
	}

	public void hide_banner()
	{
		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				AdvertisingUtilities.set_activity_layout_visible(false);
			}
		});
	}

	/**
	 * Forces a new ad by rebuilding the banner with the stored position and alias. Both calls run
	 * at once on the UI thread, so destroy clears the field before create_banner checks it. Bottom
	 * maps back to 0 and Top to 1, the values create_banner reads.
	 */
	public void refresh_banner()
	{
		if(m_banner == null)
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: refresh_banner: called without an existing banner to refresh");
			return;
		}

		NativeUtilities.get_activity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: banner_next: trying to force next banner");
				destroy_banner();
				create_banner(m_last_banner_position == ViewPosition.Bottom ? 0 : 1, m_placement_alias_banner);
			}
		});
	}

	@Override
	public void onBannerAdLoaded()
	{
		// Loaded events go out first, even when the banner has since been destroyed and nothing is
		// placed.
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: new banner has loaded");
		fire_unity_event("banner_loaded_listener", m_placement_alias_banner);
		fire_unity_event("track_banner_loaded_listener", m_placement_alias_banner);

		if(m_banner != null)
		{
			// A view can have only one parent, so the banner must leave the root view where
			// create_banner put it before it joins the cleaned activity layout. The layout is
			// attached to the Unity view and moved to the stored position, then the banner is
			// added at wrap-content size.
			boolean isBannerShowingElsewhere = m_banner.getParent() != null;
			if(isBannerShowingElsewhere)
			{
				ViewParent parentCandidate = m_banner.getParent();
				ViewGroup parentView = (parentCandidate instanceof ViewGroup) ? (ViewGroup) parentCandidate : null;
				if(parentView == null)
				{
					Logger.log(Logger.LOG_LEVEL.ERROR, "GCIronSource: onBannerAdLoaded: IronSource banner's parent was not a ViewGroup, this should not be possible!");
					return;
				}

				Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: Removing IronSource banner from parent group");
				parentView.removeView(m_banner);
			}

			final RelativeLayout layout = AdvertisingUtilities.get_cleaned_activity_layout();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			m_banner.setLayoutParams(layoutParams);
			AdvertisingUtilities.add_layout_to_unity(layout);
			AdvertisingUtilities.set_layout_position(m_last_banner_position);
			layout.addView(m_banner);
			Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLoaded: Ad added to view");
		}
	}

	@Override
	public void onBannerAdLoadFailed(IronSourceError error)
	{
		Logger.log(Logger.LOG_LEVEL.ERROR, "GCIronSource: onBannerAdLoadFailed: banner failed to load with error: " + error.getErrorMessage());
		// Only events and a log here; the banner view stays where it is until destroyed or
		// refreshed.
		fire_unity_event("banner_failed_to_load_listener", m_placement_alias_banner);
		fire_unity_event("track_banner_failed_to_load_listener", m_placement_alias_banner);
	}

	@Override
	public void onBannerAdClicked()
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdClicked: banner clicked");
		fire_unity_event("banner_clicked_listener", m_placement_alias_banner);
		fire_unity_event("track_banner_clicked_listener", m_placement_alias_banner);
	}

	@Override
	public void onBannerAdScreenPresented()
	{
		// This and the next two callbacks only log and send nothing to Unity.
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdScreenPresented: ad screen presented");
	}

	@Override
	public void onBannerAdScreenDismissed()
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdScreenDismissed: ad screen dismissed");
	}

	@Override
	public void onBannerAdLeftApplication()
	{
		Logger.log(Logger.LOG_LEVEL.DEBUG, "GCIronSource: onBannerAdLeftApplication: ad left application");
	}
}
