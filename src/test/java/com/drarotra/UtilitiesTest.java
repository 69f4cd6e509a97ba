/*
 * Tests the Logger's level filter, its per-system disabling with wildcards, and how it splits long
 * messages, then StringUtils.trim and the MD5 helpers. Logger settings are static, so the
 * before-method sets the level to ERROR, calls enable_system_logging(null) and clears
 * Robolectric's log before each test. Lines are read back through logged(), which compresses long
 * runs of one character so the expected lines stay short.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 12 (Logger, StringUtils.trim) and 13 (hashes). */
public class UtilitiesTest extends EngineHarness
{
    @Before
    public void fresh_logger()
    {
        // With ERROR set, the level-3 calls in the system and chunk tests are logged.
        Logger.set_log_level(Logger.LOG_LEVEL.ERROR.getValue());
        Logger.enable_system_logging(null);
        // Cleared last, so nothing logged by the setup calls is counted.
        ShadowLog.reset();
    }

    /**
     * The "DraroTra" log lines as "type/message", runs of 10+ equal chars as e.g. "ax4000"; without
     * level-change notices and the start's advertising id lookup (a thread that may end late).
     */
    private static List<String> logged()
    {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Logger.MESSAGE_TAG)) {
            if (item.type != Log.INFO && !item.msg.startsWith("Google Advertising ID")) {
                StringBuilder line = new StringBuilder(item.type + "/");
                // Run-length pass: j walks to the end of the run of equal chars that starts at i.
                // A run of 10 or more becomes char, "x", length, so twelve '-' give "-x12";
                // shorter runs are copied unchanged.
                for (int i = 0, j; i < item.msg.length(); i = j) {
                    for (j = i; j < item.msg.length() && item.msg.charAt(j) == item.msg.charAt(i); j++) { }
                    line.append(j - i >= 10 ? item.msg.charAt(i) + "x" + (j - i) : item.msg.substring(i, j));
                }
                lines.add(line.toString());
            }
        }
        return lines;
    }

    private static String repeat(char c, int count)
    {
        // Builds count copies of c for the chunk-size tests.
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void messages_below_the_level_or_at_none_are_dropped()
    {
        // At DEBUG, level 0 is below the threshold and levels 1 to 3 pass; 4 is NONE and 7 is out
        // of range, so both of those are dropped.
        Logger.set_log_level(Logger.LOG_LEVEL.DEBUG.getValue());
        Logger.log_msg(0, "verbose");
        Logger.log_msg(1, "debug");
        Logger.log_msg(2, "Ads", "warning");
        Logger.log(Logger.LOG_LEVEL.ERROR, "error");
        Logger.log_msg(4, "none");
        Logger.log_msg(7, "out of range");
        // Each line starts with the level name and, when a system is given, the system name
        // followed by a colon.
        assertEquals(Arrays.asList(Log.DEBUG + "/DEBUG: debug", Log.WARN + "/WARNING: Ads: warning",
                Log.ERROR + "/ERROR: error"), logged());

        ShadowLog.reset();
        Logger.set_log_level(9); // ignored: the level stays DEBUG
        Logger.log_msg(1, "still debug");
        // At NONE even an error-level message is dropped.
        Logger.set_log_level(Logger.LOG_LEVEL.NONE.getValue());
        Logger.log_msg(3, "error at none");
        assertEquals(Arrays.asList(Log.DEBUG + "/DEBUG: still debug"), logged());
    }

    @Test
    public void disabled_systems_match_exactly_or_by_wildcard_until_enabled_again()
    {
        // An exact name matches only itself, a trailing star matches a prefix, a leading star a
        // suffix, and stars at both ends a substring, so only Ads.AdMob2, MyNet and BannerAds
        // still log.
        Logger.disable_system_logging(new String[] {"Ads.AdMob", "Net*", "*Banner", "*Flyer*"});
        String[] systems = {"Ads.AdMob", "Ads.AdMob2", "Network", "MyNet", "Ads.Banner", "BannerAds", "GCAppsFlyerX"};
        for (String system : systems) {
            Logger.log_msg(3, system, "m");
        }
        assertEquals(Arrays.asList(Log.ERROR + "/ERROR: Ads.AdMob2: m", Log.ERROR + "/ERROR: MyNet: m",
                Log.ERROR + "/ERROR: BannerAds: m"), logged());

        ShadowLog.reset();
        // Enabling "Net*" lifts only that pattern; Ads.Banner stays silent until the empty array
        // lifts the rest.
        Logger.enable_system_logging(new String[] {"Net*"});
        Logger.log_msg(3, "Network", "m");
        Logger.log_msg(3, "Ads.Banner", "m");
        Logger.enable_system_logging(new String[0]);
        Logger.log_msg(3, "Ads.Banner", "m");
        assertEquals(Arrays.asList(Log.ERROR + "/ERROR: Network: m", Log.ERROR + "/ERROR: Ads.Banner: m"), logged());
    }

    @Test
    public void a_long_message_is_logged_in_numbered_chunks_of_4000()
    {
        // 9000 chars split into 4000, 4000 and 1000, each prefixed with its number out of the
        // total.
        Logger.log_raw(3, repeat('a', 4000) + repeat('b', 4000) + repeat('c', 1000), null);
        assertEquals(Arrays.asList(Log.ERROR + "/[Message 1/3]: ax4000", Log.ERROR + "/[Message 2/3]: bx4000",
                Log.ERROR + "/[Message 3/3]: cx1000"), logged());

        ShadowLog.reset();
        // Exactly 4000 chars fit in one chunk and get no prefix.
        Logger.log_raw(3, repeat('d', 4000), null);
        assertEquals(Arrays.asList(Log.ERROR + "/dx4000"), logged());
    }

    @Test
    public void a_message_of_exactly_two_chunks_has_no_empty_third_chunk()
    {
        // 8000 chars give a count of 2, so no empty third chunk is logged.
        Logger.log_raw(3, repeat('a', 4000) + repeat('b', 4000), null);
        assertEquals(Arrays.asList(Log.ERROR + "/[Message 1/2]: ax4000", Log.ERROR + "/[Message 2/2]: bx4000"), logged());
    }

    @Test
    public void trim_removes_any_of_the_trim_chars_from_both_ends()
    {
        // Each char of the second argument is a trim char, and removal stops at the first char not
        // in the set, so the inner '+' of "a+b" stays.
        assertEquals("Ads", StringUtils.trim("**Ads*", "*"));
        assertEquals("a+b", StringUtils.trim("-+a+b-", "+-"));
        // A string made only of trim chars becomes empty, an empty set leaves the input unchanged,
        // and null in gives null out.
        assertEquals("", StringUtils.trim("*-**", "*-"));
        assertEquals("*Ads*", StringUtils.trim("*Ads*", ""));
        assertNull(StringUtils.trim(null, "*"));
    }

    @Test
    public void md5_gives_32_lowercase_hex_digits_with_leading_zeros()
    {
        // Both helpers return the same 32 lowercase hex digits for the same input.
        assertEquals("5d41402abc4b2a76b9719d911017c592", CryptoUtilities.md5_string("hello"));
        assertEquals("5d41402abc4b2a76b9719d911017c592", NativeUtilities.md5_hash("hello"));
        // MD5 of "" holds the bytes 0x00, 0x04 and 0x09.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CryptoUtilities.md5_string(""));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", NativeUtilities.md5_hash(""));
        // Null input gives an empty string rather than an exception.
        assertEquals("", CryptoUtilities.md5_string(null));
    }
}
