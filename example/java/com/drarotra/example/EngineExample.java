package com.drarotra.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.drarotra.DeviceUtilities;
import com.drarotra.GCAdMobAndroid;
import com.drarotra.GCUnityPlayerActivity;
import com.drarotra.Logger;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * Plays the game engine's part under Robolectric: launches GCUnityPlayerActivity, makes a few calls
 * the way the engine's C# side makes them, answers the plug-in's AdSystem requests, and prints
 * every engine message and the plug-in's log. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample
{
    @Test
    public void run() throws Exception
    {
        // What a device would have.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a0c2b7d41e865");
        Logger.set_log_level(Logger.LOG_LEVEL.DEBUG.getValue());

        System.out.println("== Engine launches GCUnityPlayerActivity");
        Robolectric.buildActivity(GCUnityPlayerActivity.class).setup();
        run_main_thread();

        System.out.println("== DeviceUtilities.get_vendor_id() = " + DeviceUtilities.get_vendor_id());
        System.out.println("== DeviceUtilities.get_current_network_type() = " + DeviceUtilities.get_current_network_type());

        System.out.println("== An AdMob interstitial for the placement level_end, shown when it loads");
        GCAdMobAndroid admob = GCAdMobAndroid.instance();
        admob.set_callback_object("AdCallbacks");
        admob.init_interstitial("ca-app-pub-3940256099942544/1033173712");
        admob.request_interstitial("{\"GC_PLACEMENT_ALIAS\":\"level_end\"}", false);
        run_main_thread();
    }

    private static int s_printed_messages = 0;
    private static int s_printed_logs = 0;

    /** Runs the main thread until the plug-in sends no more engine messages, printing each. */
    private static void run_main_thread() throws Exception
    {
        do {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.MESSAGE_TAG);
            while (s_printed_logs < logs.size()) {
                System.out.println("   log: " + logs.get(s_printed_logs++).msg);
            }
            while (s_printed_messages < UnityPlayer.sent_messages.size()) {
                String[] message = UnityPlayer.sent_messages.get(s_printed_messages++);
                System.out.println("   engine message -> " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
                if (message[0].equals("AdSystem")) {
                    answer_ad_system(message[1], message[2]);
                }
            }
        } while (s_printed_messages < UnityPlayer.sent_messages.size());
    }

    /**
     * The engine's AdSystem answers request_banner / request_interstitial / request_incentivized by
     * calling create_platform_banner / _interstitial / _incentivized on the provider's bridge.
     */
    private static void answer_ad_system(String request_method, String json) throws Exception
    {
        String provider = com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("GC_PROVIDER_NAME").getAsString();
        Class<?> bridge = Class.forName("com.drarotra.GC" + provider + "Android");
        Method create = bridge.getMethod(request_method.replace("request_", "create_platform_"), String.class);
        create.invoke(bridge.getMethod("instance").invoke(null), json);
        Log.v("Engine", "answered " + request_method + " with " + provider);
    }
}
