package com.drarotra;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;

public class Logger
{
	/**
	 * Log level enumeration.
	 */
	public enum LOG_LEVEL
	{
		/**
		 * Each value must equal its ordinal, because levels are looked up by index into values().
		 */
		VERBOSE(0),
	    DEBUG(1),
	    WARNING(2),
	    ERROR(3),
	    NONE(4);
		
	    private int level;
		
		LOG_LEVEL(int level)
		{
			this.level = level;
		}
		
		public int getValue()
	    {
	        return level;
	    }
	}
	
	public static final String DEFAULT_SYSTEM_IDENTIFIER = "Default";
	public static final String CORE_TECH_SYSTEM_IDENTIFIER = "CoreTech";
	public static final String SYSTEM_IDENTIFIER = "CoreTech.DebugManager";
	public static final String MESSAGE_TAG = "DraroTra";
	/**
	 * Longer messages are split into chunks of this many characters.
	 */
	private static final int LOGCAT_MESSAGE_LIMIT = 4000; 
	
	private static LOG_LEVEL s_log_level = LOG_LEVEL.ERROR;
	private static LOG_LEVEL s_logging_levels[] = LOG_LEVEL.values();
	private static HashSet<String> s_disabled_systems = new HashSet<>();
	
	public static void set_log_level(int level)
	{
		// Out-of-range levels are ignored and the current level is kept. The default level is
		// ERROR.
		if(level < 0 || level >= s_logging_levels.length)
		{
			return;
		}
		
		LOG_LEVEL new_level = s_logging_levels[level];
		
		// Don't do anything if we're not changing the level.
		if(new_level == s_log_level)
		{
			return;
		}
		
		Log.i(MESSAGE_TAG, "Replacing Native Logger level:" + s_log_level.toString() + " with " + new_level.toString());
		s_log_level = new_level;
	}
	
	/**
	 * Log raw string with the verbose level.
	 * @param raw_string String to be written to device log.
	 */
	public static void log_raw(String raw_string)
	{
		log_raw(LOG_LEVEL.VERBOSE.getValue(), raw_string, null);
	}
	
	/**
	 * Log raw string with the verbose level.
	 * @param raw_string String to be written to device log.
	 * @param tag  String tag prefix to be used with the log string.
	 */
	public static void log_raw(String raw_string, String tag)
	{
		log_raw(LOG_LEVEL.VERBOSE.getValue(), raw_string, tag);
	}
		
	/**
	 * Log raw string with a given debug level.
	 * @param level  Log level. (Verbose,Debug,Warning ect). 
	 * @param raw_string String to be written to device log.
	 * @param tag  String tag prefix to be used with the log string.
	 */
	public static void log_raw(int level, String raw_string, String tag)
	{
		// log_raw skips both the level filter and the disabled-system list. Out-of-range levels
		// fall back to VERBOSE.
		if(level < 0 || level >= s_logging_levels.length)
		{
			level = LOG_LEVEL.VERBOSE.getValue();
		}
		
		String tag_value = TextUtils.isEmpty(tag) ? MESSAGE_TAG : tag;
		LOG_LEVEL log_type = s_logging_levels[level];

		process_log_msg(log_type, raw_string, tag_value);
	}
		
	public static void log_msg(int level, String message)
	{
		log_msg(level, DEFAULT_SYSTEM_IDENTIFIER, message);
	}
	
	public static void log_msg(int level, String system, String message)
	{
		if(level < 0 || level >= s_logging_levels.length)
		{
			return;
		}

		if(!is_system_enabled(system))
		{
			return;
		}

		LOG_LEVEL msg_level = s_logging_levels[level];
		// A message passes only if its level is at or above the current level. NONE on either side
		// suppresses it.
		if( s_log_level.getValue() > msg_level.getValue() || s_log_level == LOG_LEVEL.NONE || msg_level == LOG_LEVEL.NONE)
		{
			return;
		}

		String log_tag = MESSAGE_TAG;

		String final_message = system.equals(DEFAULT_SYSTEM_IDENTIFIER) ?
				msg_level.toString() + ": " + message :
				msg_level.toString() + ": " + system + ": " + message;

		process_log_msg(msg_level, final_message, log_tag);
	}

	public static void enable_system_logging(String[] systems)
	{
		// A null or empty array re-enables every system.
		if(systems == null || systems.length == 0)
		{
			s_disabled_systems.clear();
			return;
		}

		s_disabled_systems.removeAll(Arrays.asList(systems));
	}

	public static void disable_system_logging(String[] systems)
	{
		s_disabled_systems.addAll(Arrays.asList(systems));
	}

	private static boolean is_system_enabled(String system)
	{
		for(String disabled_system : s_disabled_systems)
		{
			if(system_string_comparison(disabled_system, system))
			{
				return false;
			}
		}

		return true;
	}

	// Compare system strings, with wildcard ('*') support.
	private static boolean system_string_comparison(String disabled_system, String current_system)
	{
		boolean starts_with = disabled_system.startsWith("*");
		boolean ends_with = disabled_system.endsWith("*");
		String trimmed_disabled_system = StringUtils.trim(disabled_system, "*");

		if(starts_with && ends_with)
		{
			// Contains
			return current_system.contains(trimmed_disabled_system);
		}
		else if(starts_with)
		{
			// Ends with
			return current_system.endsWith(trimmed_disabled_system);
		}
		else if(ends_with)
		{
			// Starts with
			return current_system.startsWith(trimmed_disabled_system);
		}
		else
		{
			// Exact
			return disabled_system.equals(current_system);
		}
	}
	
	public static void log(LOG_LEVEL log_type,String message)
	{
		int level = log_type.getValue();
		log_msg(level, message);
	}
	
	/* Process the log messages, breaking it up if necessary. */
	private static void process_log_msg(LOG_LEVEL log_type, String message, String tag)
	{
		int str_length = message.length();
		if( str_length > LOGCAT_MESSAGE_LIMIT)
		{		
			// The extra 20 characters leave room for the "[Message n/m]: " prefix.
			StringBuilder sb = new StringBuilder(LOGCAT_MESSAGE_LIMIT + 20);
			// For example, 9000 characters gives 3 chunks: 0–4000, 4000–8000 and 8000–9000.
			int string_chunks = (str_length + LOGCAT_MESSAGE_LIMIT - 1) / LOGCAT_MESSAGE_LIMIT;
			
			for(int msg = 0; msg < string_chunks; msg++)
			{
				int substringBegin = msg * LOGCAT_MESSAGE_LIMIT;
				int substringEnd = (msg + 1) * LOGCAT_MESSAGE_LIMIT;
		
				sb.append("[Message "+ (msg+1) + "/" + string_chunks + "]: ");
				sb.append(substringEnd < message.length() ? message.substring(substringBegin, substringEnd) : message.substring(substringBegin));

				log_internal(log_type, sb.toString(), tag);
		
				sb.setLength(0);
			}
		}
		else
		{
			log_internal(log_type, message, tag);
		}
	}
	
	/* Log message. */
	private static void log_internal(LOG_LEVEL log_type, String message, String tag)
	{
		// NONE has no case, so a message at NONE is dropped here.
		switch(log_type) 
	   	{
	   		case VERBOSE:
	   		{
	   			Log.v(tag, message);
	   			break;
	   		}

	   		case DEBUG:
	   		{
	   			Log.d(tag, message); 
	   			break;
	   		}

	   		case WARNING:
	   		{
	   			Log.w(tag, message);
	   			break;
	   		}

	   		case ERROR:
	   		{
	   			Log.e(tag, message);
	   			break;
	   		}
	   	}
	}
}
