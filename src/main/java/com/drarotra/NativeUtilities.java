/*
 * Bridges Java code to Unity by reflection on the UnityPlayer class. The class, the
 * UnitySendMessage method and the current activity are each cached in a static field after the
 * first successful lookup. send_message invokes UnitySendMessage with an object name, a method
 * name and a string parameter. The two-argument form always targets
 * NATIVE_UTILITIES_CALLBACK_OBJECT. md5_hash returns a lowercase hex MD5 digest of a string.
 */
package com.drarotra;

import android.app.Activity;

import com.drarotra.Logger.LOG_LEVEL;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * Native utility helpers for Unity applications
 */
public class NativeUtilities
{
	public static final String NATIVE_UTILITIES_CALLBACK_OBJECT = "NativeUtilitiesCallbackManager";
	private static final String PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
	
	private static Class<?> s_unity_player_class = null;
	private static Method s_send_message_method = null;
	private static Activity s_activity = null;
	
	public static void send_message(String object_name, String method_name, String parameter)
    {
		// A failed lookup leaves the field null, so the lookup is retried on each later call until
		// it succeeds. Errors are logged, not thrown.
		if (s_send_message_method == null) 
		{
			try 
			{
				Class player_class = get_player_class();
				s_send_message_method = player_class.getMethod("UnitySendMessage", String.class, String.class, String.class);
			}
			catch(Exception e) 
			{ 
				Logger.log(LOG_LEVEL.ERROR, "Native Utilities: Error retrieving send message method: " + e.getMessage()); 
			}
		}
		
		Logger.log(LOG_LEVEL.VERBOSE, "Native Utilities: Sending message to \"" + object_name + "\" : \"" + method_name + "\", with parameter: \"" + parameter + "\"");
		try 
		{
			// UnitySendMessage is static, so the receiver argument is null.
			s_send_message_method.invoke(null, object_name, method_name, parameter);
		}
		catch (Exception e) 
		{ 
			Logger.log(LOG_LEVEL.ERROR, "Native Utilities: Error sending message: " + e.toString()); 
		}
    }
	
	
	// Simplified method to send message, using the hardcoded callback object name.
	public static void send_message(String method_name, String parameter)
    {
		send_message(NATIVE_UTILITIES_CALLBACK_OBJECT, method_name, parameter);
    }
	
	public static Activity get_activity()
	{
		// Once an activity is cached, it is returned on every later call without reading
		// currentActivity again.
		if(s_activity == null)
		{
			try
			{
				Class player_class = get_player_class();
				Field activityField = player_class.getField("currentActivity");
				// For a static field, Field.get ignores its argument and returns the field's
				// value.
				s_activity = (Activity)activityField.get(player_class); 
			}
			catch(Exception e)
			{
				Logger.log(LOG_LEVEL.ERROR, "Native Utilities: Error getting currentActivity: " + e.getMessage());
			}
		}
		
		return s_activity;
	}
	
	private static Class<?> get_player_class()
    {
    	if(s_unity_player_class == null)
        {
			try
			{
				s_unity_player_class = Class.forName(PLAYER_CLASS_NAME);
			}
			catch(ClassNotFoundException e)
			{
				Logger.log(LOG_LEVEL.ERROR, "Native Utilities: Error getting player class: " + e.getMessage());
			}
        }
        
        return s_unity_player_class;
    }
	
	public static String md5_hash(String to_hash)
	{
		MessageDigest digest = null;
		
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e)
		{
			
		}
		
		// getBytes with no argument uses the platform default charset, so the same text can hash
		// differently under another encoding.
		byte[] to_hash_bytes = to_hash.getBytes();
		digest.update(to_hash_bytes, 0, to_hash_bytes.length);
	    byte[] md5sum = digest.digest();
	    
	    String hexstr = new String();
	    for(int i = 0; i < md5sum.length; ++i)
	    {
	        // The mask turns the signed byte into the range 0 to 255. Values up to 0xF get a
	        // leading zero so every byte yields two characters. For example, byte 0x0A becomes
	        // "0a" and byte -13 becomes "f3". The 16-byte digest gives 32 characters.
	        int b = md5sum[i] & 0xFF;
	        if (b <= 0xF)
	        {
	                hexstr += "0";
	        }
	        hexstr += Integer.toHexString(b);
	    }
	    
	    return hexstr;	   
	}
}
