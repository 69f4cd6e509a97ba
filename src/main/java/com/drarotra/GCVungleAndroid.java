/*
 * Connects Vungle incentivized ads to a Unity callback object, holding at most one placement
 * record at a time. request_incentivized parses a JSON string map, keeps or replaces the record by
 * alias, sets this instance as delegate and starts a load. The delegate callbacks then send named
 * events whose message is "Vungle_" plus the current record's alias, and they show the ad on load
 * unless cache_next is set. init starts the SDK once on the UI thread, and destroy clears the
 * SDK's event listeners.
 */
package com.drarotra;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vungle.publisher.VunglePub;

import java.util.Map;

/**
 * Handles a single Vungle incentivized placement. A request with another alias replaces it, so
 * every event of that request carries its alias.
 */
public class GCVungleAndroid implements GenericIncentivizedAdapter, GenericIncentivizedDelegate
{
   /**
    * Created on the first instance() call and returned unchanged afterwards.
    */
   private static GCVungleAndroid s_instance;
   private static String s_message_target_object = "DEFAULT";
   /**
    * Read and set only inside the UI-thread task, so repeated init calls each queue a task but
    * only the first task to run starts the SDK.
    */
   private static boolean s_initialized = false;

   /**
    * Null until the first request_incentivized; every delegate callback below reads the alias and
    * cache_next from it.
    */
   private VungleIncentivizedPlacementInfo m_incentivized = null;

   public static GCVungleAndroid instance()
   {
      if( s_instance == null ) {
         s_instance = new GCVungleAndroid();
      }
      return s_instance;
   }

   public static void set_callback_object( String object_name )
   {
      if( object_name != null && object_name.length() > 0 ) {
         s_message_target_object = object_name;
      }
   }

   /**
    * Alias "shop" gives the message "Vungle_shop".
    */
   public static void fire_unity_event( String event_name, String placement_alias )
   {
      String message = "Vungle_" + placement_alias;
      NativeUtilities.send_message( s_message_target_object, event_name, message );
   }

   public static void fire_unity_event_with_json( String event_name, String message )
   {
      NativeUtilities.send_message( s_message_target_object, event_name, message );
   }

   public void enable_sdk_logging()
	{
	}

   /**
    * The first task to run supplies the app id; ids in later calls are logged as already
    * initialized and are otherwise ignored.
    */
   public static void init( final String app_id_incentivized )
   {
      NativeUtilities.get_activity().runOnUiThread( new Runnable() {
         public void run() {
            if( s_initialized == false ) {
               Logger.log( Logger.LOG_LEVEL.VERBOSE, "Initializing GCVungleAndroid." );
               VunglePub.getInstance().init( NativeUtilities.get_activity(), app_id_incentivized );
               s_initialized = true;
            } else {
               Logger.log( Logger.LOG_LEVEL.VERBOSE, "GCVungleAndroid was already initialized." );
            }
         }
      } );
   }

   public void stop()
	{
		// No stop for Vungle.
	}

   /**
    * Clears every event listener registered on the shared VunglePub instance.
    */
   public void destroy()
   {
      // Cleanup any event listeners associated with this.
      VunglePub.getInstance().clearEventListeners();
   }

   /**
    * Unlike the InMobi flow, this always calls load, even when the current ad has already loaded.
    */
   public void request_incentivized( String json, boolean cache_next )
   {
      Gson gson = new Gson();
      Map<String, String> value_table = gson.fromJson( json, new TypeToken<Map<String, String>>() {}.getType() );

		// A missing alias is only logged, and the request goes on with whatever value get returns.
		if( !value_table.containsKey( "GC_PLACEMENT_ALIAS" ) ) {
			Logger.log( Logger.LOG_LEVEL.ERROR, "GCVungleAndroid missing GC_PLACEMENT_ALIAS." );
		}

		String placement_alias = value_table.get( "GC_PLACEMENT_ALIAS" );

		if( m_incentivized == null || !TextUtils.equals( m_incentivized.get_placement_alias(), placement_alias ) ) {
         // The replaced placement stops listening, so only the new one reports.
         if( m_incentivized != null ) {
            m_incentivized.get_platform_incentivized().invalidate();
         }
         m_incentivized = new VungleIncentivizedPlacementInfo( placement_alias );
		}

      // Runs on every request, so a reused record takes the newest cache_next and delegate.
      m_incentivized.set_placement_cache_next( cache_next );
      PlatformIncentivized incentivized = m_incentivized.get_platform_incentivized();
      incentivized.set_generic_delegate( this );
      incentivized.load();
   }

   /**
    * Provider name and guid are required. The object is registered only with GCAdCommon and is not
    * stored in m_incentivized.
    */
   public void create_platform_incentivized( String json )
   {
      Gson gson = new Gson();
      Map<String, String> value_table = gson.fromJson( json, new TypeToken<Map<String, String>>() {}.getType() );
      if( !value_table.containsKey( "GC_PROVIDER_NAME" ) ) {
         Logger.log( Logger.LOG_LEVEL.ERROR, "GCVungleAndroid missing provider name." );
         return;
      }
      if( !value_table.containsKey( "GC_GUID" ) ) {
         Logger.log( Logger.LOG_LEVEL.ERROR, "GCVungleAndroid missing GUID." );
         return;
      }
      if( !value_table.containsKey( "GC_PLACEMENT_ALIAS" ) ) {
         Logger.log( Logger.LOG_LEVEL.ERROR, "GCVungleAndroid missing GC_PLACEMENT_ALIAS." );
      }

      String provider_name = value_table.get( "GC_PROVIDER_NAME" );
      String guid = value_table.get( "GC_GUID" );
      String placement_alias = value_table.get( "GC_PLACEMENT_ALIAS" );

      GCAdCommon.set_platform_incentivized( provider_name, guid, new VunglePlatformIncentivized( placement_alias ) );
   }

	/**
	 * Returns false before the first request; otherwise it reports the current record's load
	 * state.
	 */
	public boolean has_cached_incentivized()
	{
		if( m_incentivized != null ) {
			return m_incentivized.get_platform_incentivized().has_loaded();
		}

		return false;
	}

   /**
    * Sends the same event names as the reward callbacks below, without going through any
    * placement.
    */
   public void handle_reward_earned( String message )
   {
      NativeUtilities.send_message( s_message_target_object, "incentivized_reward_granted_listener", message );
   }

   public void handle_reward_failed( String message )
   {
      NativeUtilities.send_message( s_message_target_object, "incentivized_reward_failed_to_grant_listener", message );
   }

   @Override public void incentivized_on_application_resume()
   {
   }

   /**
    * The alias sent and the cache_next checked come from the current record, whichever platform
    * object raised the callback.
    */
   @Override public void incentivized_loaded( PlatformIncentivized incentivized )
   {
      fire_unity_event( "incentivized_loaded_listener", m_incentivized.get_placement_alias() );

      if( m_incentivized.get_cache_next() == false ) {
         PlatformIncentivized placement_incentivized = m_incentivized.get_platform_incentivized();
         placement_incentivized.show( placement_incentivized.get_placement_alias() );
      }
   }

   @Override public void incentivized_failed_to_load( PlatformIncentivized incentivized )
   {
      fire_unity_event( "incentivized_failed_to_load_listener", m_incentivized.get_placement_alias() );
   }

   @Override public void incentivized_clicked( PlatformIncentivized incentivized )
   {
      fire_unity_event( "incentivized_clicked_listener", m_incentivized.get_placement_alias() );
   }

   @Override public void incentivized_left_application( PlatformIncentivized incentivized )
   {
   }

   @Override public void incentivized_shown( PlatformIncentivized incentivized )
   {
      fire_unity_event( "incentivized_displayed_listener", m_incentivized.get_placement_alias() );
   }

   @Override public void incentivized_closed( PlatformIncentivized incentivized )
   {
      fire_unity_event( "incentivized_dismissed_listener", m_incentivized.get_placement_alias() );
   }

   /**
    * Forwards the payload unchanged, with no "Vungle_" prefix or alias.
    */
   @Override public void incentivized_reward_earned( PlatformIncentivized incentivized, String message )
   {
      fire_unity_event_with_json( "incentivized_reward_granted_listener", message );
   }

   @Override public void incentivized_reward_failed( PlatformIncentivized incentivized, String message )
   {
      fire_unity_event_with_json( "incentivized_reward_failed_to_grant_listener", message );
   }
}
