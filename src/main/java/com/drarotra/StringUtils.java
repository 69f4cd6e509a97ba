package com.drarotra;

/**
 * Generic String handling utils.
 **/
public class StringUtils
{
    /**
     * Trims the passed string, removing trim_chars from the left and right of the string.
     * If trim_chars is empty, returns the string as is.
     *
     * @param str String to trim.
     * @param trim_chars Characters to trim from the string.
     *
     * @return         Trimmed string.
     */
    public static String trim(String str, String trim_chars)
    {
        // A null or empty str is returned unchanged.
        if(str == null || str.length() == 0)
        {
            return str;
        }
        // trim_chars is a set of single characters, not a substring. For example, trim("**Ads*",
        // "*") returns "Ads".
        if(trim_chars == null || trim_chars.length() == 0)
        {
            return str;
        }

        int chars_to_trim = 0;

        // Trim left
        while(chars_to_trim != str.length() && trim_chars.indexOf(str.charAt(chars_to_trim)) != -1)
        {
            chars_to_trim++;
        }

        // A string made only of trim characters becomes an empty string.
        if(chars_to_trim == str.length())
        {
            return "";
        }

        int trim_index = str.length();

        // Trim right
        while(trim_index != 0 && trim_chars.indexOf(str.charAt(trim_index-1)) != -1)
        {
            trim_index--;
        }

        // Return trimmed string
        return str.substring(chars_to_trim, trim_index);
    }
}
