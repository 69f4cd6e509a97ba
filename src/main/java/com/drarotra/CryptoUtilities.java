/*
 * Hashes a string with MD5 and returns the digest as lowercase hexadecimal text, alongside three
 * native methods.
 */
package com.drarotra;

import java.security.MessageDigest;

public class CryptoUtilities {

	protected final static char[] hex_array = "0123456789abcdef".toCharArray();
	
	public static String md5_string(String string)
	{
		String return_string = "";
		
		try
		{
			MessageDigest digest = MessageDigest.getInstance( "MD5" );
			// getBytes() uses the platform default charset. A null string throws here, the
			// exception is caught below, and the method returns an empty string.
			digest.update( string.getBytes() );
			byte[] digest_bytes = digest.digest();
			char[] hex_chars = new char[digest_bytes.length * 2];
		    
			int index = 0;
			for ( int j = 0; j < digest_bytes.length; j++ ) 
		    {
		    	// Masking removes sign extension. Byte 0xA3 is -93, so v becomes 163, and the two
		    	// lookups give 'a' (163>>>4 = 10) and '3'. Sixteen digest bytes therefore give 32
		    	// characters.
		    	int v = digest_bytes[j] & 0xFF;
		    	hex_chars[index++] = hex_array[v >>> 4];
		    	hex_chars[index++] = hex_array[v & 0x0F];
		    }
			
			return_string = new String( hex_chars );
	    }
		catch ( Exception e )
		{
			Logger.log(Logger.LOG_LEVEL.DEBUG,"md5_string Exception thrown:" + e);
		}
		
		return return_string;
	}
	
	public static native String arc4_encrypt(String to_encrypt, String key);
	public static native String arc4_decrypt(String to_decrypt, String key);
	public static native String gc_crypt   (String input,       String[] salt);
}
