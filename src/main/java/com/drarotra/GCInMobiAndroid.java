/*
 * Connects InMobi banner, interstitial and incentivized ads to a Unity callback object. Requests
 * arrive as JSON string maps and become platform ad objects, and those objects' delegate callbacks
 * become named messages sent through NativeUtilities.send_message. The one instance returned by
 * instance() keeps a placement record per GC_PROVIDER_ID for interstitials and for incentivized
 * ads, and it is the delegate of each platform ad it creates here. Each callback finds its record
 * by object identity and reports that record's alias. The banner state is static: banner_enable
 * builds and loads s_banner, banner_loaded places its view in the activity layout, and
 * banner_disable tears it down on the UI thread.
 */
package com.drarotra;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements all three generic delegate interfaces, so this one instance can be handed as delegate
 * to every banner, interstitial and incentivized object it builds.
 */
public class GCInMobiAndroid implements GenericBannerDelegate, GenericIncentivizedDelegate, GenericInterstitialDelegate
{
	/**
	 * Created on the first instance() call and returned unchanged afterwards.
	 */
	private static GCInMobiAndroid s_instance;
	/**
	 * The banner built by the latest banner_enable. It is null before that call, and again once
	 * banner_disable's UI-thread task has run, so banner_next and banner_disable check it before
	 * use.
	 */
	private static InMobiPlatformBanner s_banner;
	/**
	 * Banner id saved by init_banner and read whenever a banner is built; it keeps its initial
	 * value until init_banner runs.
	 */
	private static String s_app_id_banner = "";
	/**
	 * Receives every event this class sends; set_callback_object replaces it only with a non-null,
	 * non-empty name, so a bad name keeps the previous target.
	 */
	private static String s_message_target_object = "DEFAULT";

	/**
	 * Keyed by GC_PROVIDER_ID. Each entry owns one platform interstitial that is reused on every
	 * later request for that id with the same alias.
	 */
	private Map<String, InterstitialPlacementInfo> m_interstitials = new HashMap<String, InterstitialPlacementInfo>();
	/**
	 * Same keying and reuse rule as m_interstitials, applied to incentivized placements.
	 */
	private Map<String, IncentivizedPlacementInfo> m_incentive_placements = new HashMap<String, IncentivizedPlacementInfo>();
	/**
	 * Holds the banner_enable position so banner_loaded, which runs after the load finishes, can
	 * place the layout: 0 means bottom, any other value top.
	 */
	private int m_banner_position = 0;
	/**
	 * Set as soon as the UI-thread init task is queued rather than when it runs, so a second init
	 * call made right away does not queue a second SDK init.
	 */
	private boolean m_sdk_inited = false;

	public static GCInMobiAndroid instance()
	{
		if( s_instance == null ) {
			s_instance = new GCInMobiAndroid();
		}
		return s_instance;
	}

	public void set_callback_object( String object_name )
	{
		if( object_name != null && object_name.length() > 0 ) {
			s_message_target_object = object_name;
		}
	}

	public void enable_test_mode()
	{
		Logger.log( Logger.LOG_LEVEL.DEBUG, "InMobi has no test mode currently." );
	}

	/**
	 * Events with no placement, such as banner events, carry just "InMobi" as their message.
	 */
	public static void fire_unity_event( String event_name )
	{
		String message = "InMobi";
		NativeUtilities.send_message( s_message_target_object, event_name, message );
	}

	/**
	 * Joins the provider name and alias with an underscore, e.g. alias "menu" gives "InMobi_menu",
	 * so the receiver can tell placements apart.
	 */
	public static void fire_unity_event( String event_name, String placement_alias )
	{
		String message = "InMobi_" + placement_alias;
		NativeUtilities.send_message( s_message_target_object, event_name, message );
	}

	/**
	 * Passes the message through unchanged; the reward callbacks use it to forward the platform
	 * object's payload.
	 */
	public static void fire_unity_event_with_json( String event_name, String message )
	{
		NativeUtilities.send_message( s_message_target_object, event_name, message );
	}

	public void init_interstitial( String app_id_interstitial )
	{
		Logger.log( Logger.LOG_LEVEL.DEBUG, "Initing InMobi Interstitial. " + app_id_interstitial );
		init_sdk( app_id_interstitial );
	}

	public void init_incentivized( final String app_id_incentivized )
	{
		Logger.log( Logger.LOG_LEVEL.DEBUG, "Initing InMobi Incentivized. id: " + app_id_incentivized );
		init_sdk( app_id_incentivized );
	}

	/**
	 * The SDK is started with account_id; app_id_banner is only saved for banner_enable and
	 * create_platform_banner.
	 */
	public void init_banner( String account_id, String app_id_banner )
	{
		Logger.log( Logger.LOG_LEVEL.DEBUG, "Initing InMobi Banner. id: " + app_id_banner );
		s_app_id_banner = app_id_banner;
		init_sdk( account_id );
	}

	/**
	 * A null or empty id is logged and ignored with m_sdk_inited left false, so a later call with
	 * a valid id can still start the SDK. The SDK init itself runs on the UI thread.
	 */
	private void init_sdk( final String account_id )
	{
		if( account_id == null || account_id.isEmpty() ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "Initing InMobi account id invalid. " + account_id );
			return;
		}

		if( m_sdk_inited == false ) {
			NativeUtilities.get_activity().runOnUiThread( new Runnable() {
				public void run() {
					InMobiSdk.init( NativeUtilities.get_activity(), account_id );
					Logger.log( Logger.LOG_LEVEL.DEBUG, "Initing InMobi SDK." );
				}
			} );
			m_sdk_inited = true;
		}
	}

	public void enable_sdk_logging()
	{
		InMobiSdk.setLogLevel( InMobiSdk.LogLevel.DEBUG );
	}

	/**
	 * Finds or creates the record for GC_PROVIDER_ID, then shows a cached ad, reports it loaded
	 * again, or starts a load. cache_next true means load only; false means show as soon as the ad
	 * is ready.
	 */
	public void request_interstitial( final String json, boolean cache_next )
	{
		Gson gson = new Gson();
		Map<String, String> value_table = gson.fromJson( json, new TypeToken<Map<String, String>>() {}.getType() );

		if( !value_table.containsKey( "GC_PROVIDER_ID" ) ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid missing GC_PROVIDER_ID." );
			return;
		}
		if( !value_table.containsKey( "GC_PLACEMENT_ALIAS" ) ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid missing placement alias." );
			return;
		}

		String placement_id = value_table.get( "GC_PROVIDER_ID" );
		String placement_alias = value_table.get( "GC_PLACEMENT_ALIAS" );

		if( m_interstitials.containsKey( placement_id )
				&& TextUtils.equals( m_interstitials.get( placement_id ).get_placement_alias(), placement_alias ) ) {
			// We've already seen this id under this alias, update the cache field.
			m_interstitials.get( placement_id ).set_placement_cache_next( cache_next );
		} else {
			// A new id, or another alias for a known id, gets a new placement of its own.
			m_interstitials.put( placement_id, new InMobiInterstitialPlacementInfo( placement_alias, placement_id ) );
			// The put above replaces any record for this id, so callbacks from the replaced
			// record's interstitial no longer match in get_placement_info and are only logged.
			m_interstitials.get( placement_id ).set_placement_cache_next( cache_next );
			// The delegate is set only when a record is created; a reused record keeps the
			// delegate it got then.
			m_interstitials.get( placement_id ).get_platform_interstitial().set_generic_delegate( this );
		}

		final PlatformInterstitial interstitial = m_interstitials.get( placement_id ).get_platform_interstitial();
		// With an ad already cached, cache_next false shows it at once. cache_next true calls
		// interstitial_loaded directly, which sends a loaded event but does not show, because
		// cache_next was just stored as true. Example: a repeat request with cache_next true for a
		// ready ad sends interstitial_loaded_listener again and nothing else.
		if( interstitial.has_cached() == true ) {
			if( cache_next == false ) {
				interstitial.show( interstitial.get_placement_alias() );
			} else {
				interstitial_loaded( interstitial );
			}
		} else {
			// Not cached yet, so the result arrives later through interstitial_loaded or
			// interstitial_failed_to_load on this delegate.
			interstitial.load();
		}
	}

	/**
	 * Builds a platform interstitial and registers it with GCAdCommon under the provider name and
	 * guid. It is not added to m_interstitials and gets no delegate here. Missing keys give null
	 * values, since this method makes no containsKey checks.
	 */
	public void create_platform_interstitial( String json )
	{
		Gson gson = new Gson();
		Map<String, String> value_table = gson.fromJson( json, new TypeToken<Map<String, String>>() {}.getType() );
		final String provider_name = value_table.get( "GC_PROVIDER_NAME" );
		final String guid = value_table.get( "GC_GUID" );
		final String placement_alias = value_table.get( "GC_PLACEMENT_ALIAS" );
		final String placement_id = value_table.get( "GC_PROVIDER_ID" );

		// The object is built on the UI thread, so registration happens after this method has
		// returned.
		NativeUtilities.get_activity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				GCAdCommon.set_platform_interstitial( provider_name, guid, new InMobiPlatformInterstitial( placement_alias, placement_id ) );
			}
		} );
	}

	/**
	 * Returns false for an id no request has used yet; otherwise the stored platform object
	 * decides.
	 */
	public boolean has_cached_interstitial( String placement_id )
	{
		if( m_interstitials.containsKey( placement_id ) ) {
			return m_interstitials.get( placement_id ).get_platform_interstitial().has_cached();
		}

		return false;
	}

	/**
	 * Linear search that compares by reference, because callbacks carry only the platform object
	 * and not its key. Returns null when the object belongs to no current record.
	 */
	private InterstitialPlacementInfo get_placement_info( PlatformInterstitial interstitial )
	{
		for( Map.Entry<String, InterstitialPlacementInfo> placement : m_interstitials.entrySet() ) {
			if( placement.getValue().get_platform_interstitial() == interstitial ) {
				return placement.getValue();
			}
		}

		return null;
	}

	public void stop()
	{
	}

	public void destroy()
	{
	}

	public void unpaused_interstitial()
	{
	}

	/**
	 * Also called directly by request_interstitial for an ad that is already cached. After
	 * reporting the load, it shows the ad unless the record's latest cache_next is true.
	 */
	@Override public void interstitial_loaded( PlatformInterstitial interstitial )
	{
		final InterstitialPlacementInfo placement = get_placement_info( interstitial );
		if( placement != null ) {
			fire_unity_event( "interstitial_loaded_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformInterstitial." );
			return;
		}

		if( placement.get_cache_next() == false ) {
			final PlatformInterstitial placement_interstitial = placement.get_platform_interstitial();
			placement_interstitial.show( placement_interstitial.get_placement_alias() );
		}
	}

	/**
	 * Only reports the failure; no retry is made here, so a new load needs another
	 * request_interstitial.
	 */
	@Override public void interstitial_failed_to_load( PlatformInterstitial interstitial )
	{
		InterstitialPlacementInfo placement = get_placement_info( interstitial );
		if( placement != null ) {
			fire_unity_event( "interstitial_failed_to_load_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformInterstitial." );
			return;
		}
	}

	@Override public void interstitial_clicked( PlatformInterstitial interstitial )
	{
		InterstitialPlacementInfo placement = get_placement_info( interstitial );
		if( placement != null ) {
			fire_unity_event( "interstitial_clicked_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformInterstitial." );
			return;
		}
	}

	@Override public void interstitial_left_application( PlatformInterstitial interstitial )
	{
	}

	@Override public void interstitial_shown( PlatformInterstitial interstitial )
	{
		InterstitialPlacementInfo placement = get_placement_info( interstitial );
		if( placement != null ) {
			fire_unity_event( "interstitial_displayed_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformInterstitial." );
			return;
		}
	}

	/**
	 * The record stays in the map after closing, so the next request with the same id and alias
	 * reuses it.
	 */
	@Override public void interstitial_closed( PlatformInterstitial interstitial )
	{
		InterstitialPlacementInfo placement = get_placement_info( interstitial );
		if( placement != null ) {
			fire_unity_event( "interstitial_dismissed_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformInterstitial." );
			return;
		}
	}

	/**
	 * Follows the same flow as request_interstitial, with has_loaded in place of has_cached and
	 * the incentivized callbacks in place of the interstitial ones.
	 */
	public void request_incentivized( final String json, boolean cache_next )
	{
		Gson gson = new Gson();
		Map<String, String> value_table = gson.fromJson( json, new TypeToken<Map<String, String>>() {}.getType() );

		if( !value_table.containsKey( "GC_PROVIDER_ID" ) ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid missing GC_PROVIDER_ID." );
			return;
		}
		if( !value_table.containsKey( "GC_PLACEMENT_ALIAS" ) ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid missing GC_PLACEMENT_ALIAS." );
			return;
		}

		String placement_id = value_table.get( "GC_PROVIDER_ID" );
		String placement_alias = value_table.get( "GC_PLACEMENT_ALIAS" );

		if( m_incentive_placements.containsKey( placement_id )
				&& TextUtils.equals( m_incentive_placements.get( placement_id ).get_placement_alias(), placement_alias ) ) {
			// We've already seen this id under this alias, update the cache field.
			m_incentive_placements.get( placement_id ).set_placement_cache_next( cache_next );
		} else {
			// A new id, or another alias for a known id, gets a new placement of its own.
			m_incentive_placements.put( placement_id, new InMobiIncentivizedPlacementInfo( placement_alias, placement_id ) );
			m_incentive_placements.get( placement_id ).set_placement_cache_next( cache_next );
			// As with interstitials, only a newly created record gets its delegate set.
			m_incentive_placements.get( placement_id ).get_platform_incentivized().set_generic_delegate( this );
		}

		final PlatformIncentivized incentivized = m_incentive_placements.get( placement_id ).get_platform_incentivized();
		// An already loaded ad with cache_next true goes through incentivized_loaded, which sends
		// the loaded event but skips show.
		if( incentivized.has_loaded() == true ) {
			if( cache_next == false ) {
				incentivized.show( incentivized.get_placement_alias() );
			} else {
				incentivized_loaded( incentivized );
			}
		} else {
			incentivized.load();
		}
	}

	/**
	 * Unlike create_platform_interstitial, it returns early if any of the four keys is missing,
	 * and it registers on the calling thread rather than the UI thread.
	 */
	public void create_platform_incentivized( String json )
	{
		Gson gson = new Gson();
		Map<String, String> value_table = gson.fromJson( json, new TypeToken<Map<String, String>>() {}.getType() );

		if( !value_table.containsKey( "GC_PROVIDER_NAME" ) ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid missing provider name." );
			return;
		}
		if( !value_table.containsKey( "GC_GUID" ) ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid missing GUID." );
			return;
		}
		if( !value_table.containsKey( "GC_PROVIDER_ID" ) ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid missing GC_PROVIDER_ID." );
			return;
		}
		if( !value_table.containsKey( "GC_PLACEMENT_ALIAS" ) ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid missing GC_PLACEMENT_ALIAS." );
			return;
		}

		String provider_name = value_table.get( "GC_PROVIDER_NAME" );
		String guid = value_table.get( "GC_GUID" );
		String placement_id = value_table.get( "GC_PROVIDER_ID" );
		String placement_alias = value_table.get( "GC_PLACEMENT_ALIAS" );

		GCAdCommon.set_platform_incentivized( provider_name, guid, new InMobiPlatformIncentivized( placement_alias, placement_id ) );
	}

	public boolean has_cached_incentivized( String placement_id )
	{
		if( m_incentive_placements.containsKey( placement_id ) ) {
			return m_incentive_placements.get( placement_id ).get_platform_incentivized().has_loaded();
		}

		return false;
	}

	/**
	 * Lookup by reference, as for interstitials; null means the object belongs to no current
	 * record.
	 */
	private IncentivizedPlacementInfo get_placement_info( PlatformIncentivized incentivized )
	{
		for( Map.Entry<String, IncentivizedPlacementInfo> placement : m_incentive_placements.entrySet() ) {
			if( placement.getValue().get_platform_incentivized() == incentivized ) {
				return placement.getValue();
			}
		}

		return null;
	}

	/**
	 * Uses the same show-unless-cache_next rule as interstitial_loaded.
	 */
	@Override public void incentivized_loaded( PlatformIncentivized incentivized )
	{
		IncentivizedPlacementInfo placement = get_placement_info( incentivized );
		if( placement != null ) {
			fire_unity_event( "incentivized_loaded_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformIncentivized." );
			return;
		}

		if( placement.get_cache_next() == false ) {
			final PlatformIncentivized placement_incentivized = placement.get_platform_incentivized();
			placement_incentivized.show( placement_incentivized.get_placement_alias() );
		}
	}

	@Override public void incentivized_failed_to_load( PlatformIncentivized incentivized )
	{
		final IncentivizedPlacementInfo placement = get_placement_info( incentivized );
		if( placement != null ) {
			fire_unity_event( "incentivized_failed_to_load_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformIncentivized." );
			return;
		}
	}

	@Override public void incentivized_clicked( PlatformIncentivized incentivized )
	{
		final IncentivizedPlacementInfo placement = get_placement_info( incentivized );
		if( placement != null ) {
			fire_unity_event( "incentivized_clicked_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformIncentivized." );
			return;
		}
	}

	@Override public void incentivized_left_application( PlatformIncentivized incentivized )
	{
	}

	@Override public void incentivized_shown( PlatformIncentivized incentivized )
	{
		final IncentivizedPlacementInfo placement = get_placement_info( incentivized );
		if( placement != null ) {
			fire_unity_event( "incentivized_displayed_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformIncentivized." );
			return;
		}
	}

	@Override public void incentivized_closed( PlatformIncentivized incentivized )
	{
		final IncentivizedPlacementInfo placement = get_placement_info( incentivized );
		if( placement != null ) {
			fire_unity_event( "incentivized_dismissed_listener", placement.get_placement_alias() );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformIncentivized." );
			return;
		}
	}

	/**
	 * The lookup only decides whether the reward is sent at all. The message goes out unchanged
	 * with no "InMobi_" prefix, and a reward from an unknown object is dropped with a log line.
	 */
	@Override public void incentivized_reward_earned( PlatformIncentivized incentivized, String message )
	{
		final IncentivizedPlacementInfo placement = get_placement_info( incentivized );
		if( placement != null ) {
			fire_unity_event_with_json( "incentivized_reward_granted_listener", message );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformIncentivized." );
			return;
		}
	}

	@Override public void incentivized_reward_failed( PlatformIncentivized incentivized, String message )
	{
		IncentivizedPlacementInfo placement = get_placement_info( incentivized );
		if( placement != null ) {
			fire_unity_event_with_json( "incentivized_reward_failed_to_grant_listener", message );
		} else {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCInMobiAndroid could not find matching PlatformIncentivized." );
			return;
		}
	}

	/**
	 * Replaces s_banner with a newly built banner whose delegate is this instance. Position 0
	 * places it at the bottom and any other value at the top; the same value is kept for
	 * banner_loaded.
	 */
	public void banner_enable( int frequency_ms, int position )
	{
		Logger.log( Logger.LOG_LEVEL.DEBUG, "GCInMobiAndroid::banner_enable " );

		m_banner_position = position;
		s_banner = new InMobiPlatformBanner( s_app_id_banner, position == 0 ? AdvertisingUtilities.ViewPosition.Bottom : AdvertisingUtilities.ViewPosition.Top );
		s_banner.set_generic_delegate( this );

		s_banner.load();      // Load the banner we want to show the player.
	}

	/**
	 * Registers a banner with GCAdCommon that is always at the bottom and uses the id saved by
	 * init_banner. It is not stored in s_banner and gets no delegate here.
	 */
	public void create_platform_banner( String json )
	{
		Gson gson = new Gson();
		Map<String, String> value_table = gson.fromJson( json, new TypeToken<Map<String, String>>() {}.getType() );
		final String provider_name = value_table.get( "GC_PROVIDER_NAME" );
		final String guid = value_table.get( "GC_GUID" );

		NativeUtilities.get_activity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				GCAdCommon.set_platform_banner( provider_name, guid, new InMobiPlatformBanner( s_app_id_banner, AdvertisingUtilities.ViewPosition.Bottom ) );
			}
		} );
	}

	/**
	 * The null check runs on the calling thread, and again on the UI thread, where resetting the
	 * layout and clearing s_banner happen later.
	 */
	public void banner_disable()
	{
		if( s_banner == null ) {
			return;
		}

		NativeUtilities.get_activity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				Logger.log( Logger.LOG_LEVEL.DEBUG, "GCInMobiAndroid::banner_disable " );
				// An earlier disable task may already have cleared the banner.
				if( s_banner == null ) {
					return;
				}
				AdvertisingUtilities.reset_activity_layout( s_banner.get_banner_view() );
				s_banner = null;
			}
		} );
	}

	/**
	 * Toggles the whole activity layout rather than the banner view alone, and always on the UI
	 * thread.
	 */
	public void banner_show()
	{
		NativeUtilities.get_activity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				AdvertisingUtilities.set_activity_layout_visible( true );
			}
		} );
	}

	public void banner_hide()
	{
		NativeUtilities.get_activity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				AdvertisingUtilities.set_activity_layout_visible( false );
			}
		} );
	}

	/**
	 * Reloads the current banner, and a successful reload comes back through banner_loaded, which
	 * puts the view back in the layout. Does nothing once banner_disable has cleared s_banner.
	 */
	public void banner_next()
	{
		if( s_banner != null ) {
			s_banner.load();
		}
	}

	@Override public void banner_loaded( View ad )
	{
		// Gets the cleaned layout and attaches it to Unity before the view is added.
		RelativeLayout activity_layout = AdvertisingUtilities.get_cleaned_activity_layout();
		AdvertisingUtilities.add_layout_to_unity( activity_layout );

		// A reload hands back the view that is already in the layout, so it is taken out first.
		AdvertisingUtilities.remove_layout_view( ad );
		activity_layout.addView( ad );
		// Uses the position from the latest banner_enable call: 0 gives bottom, anything else top.
		AdvertisingUtilities.set_layout_position( m_banner_position == 0 ? AdvertisingUtilities.ViewPosition.Bottom : AdvertisingUtilities.ViewPosition.Top );

		Logger.log( Logger.LOG_LEVEL.DEBUG, "GCInMobiAndroid::banner_enable ad added to view " );

		fire_unity_event( "banner_loaded_listener" );
	}

	@Override public void banner_closed()
	{
	}

	/**
	 * Banner events carry no alias, only the bare "InMobi" message.
	 */
	@Override public void banner_failed_to_load()
	{
		fire_unity_event( "banner_failed_to_load_listener" );
	}

	@Override public void banner_clicked()
	{
		fire_unity_event( "banner_clicked_listener" );
	}

	@Override public void banner_left_application()
	{
	}
}
