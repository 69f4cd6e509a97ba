package com.drarotra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the engine's part for the tests: launches GCUnityPlayerActivity as the engine's manifest
 * does and reads the engine messages that the plug-in sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineHarness
{
    protected static final String ANDROID_ID = "3f9a0c2b7d41e865";

    protected GCUnityPlayerActivity activity;

    @Before
    public void launch_game() throws Exception
    {
        // Each test gets its own activity, so the plug-in's cached activity and banner layout go.
        set_static(NativeUtilities.class, "s_activity", null);
        set_static(AdvertisingUtilities.class, "s_activity_layout", null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        activity = Robolectric.buildActivity(GCUnityPlayerActivity.class).setup().get();
        pump();
        UnityPlayer.sent_messages.clear();
    }

    /** Runs everything posted to the main thread, delayed tasks included, until nothing is left. */
    protected static void pump()
    {
        ShadowLooper main_looper = shadowOf(Looper.getMainLooper());
        do {
            main_looper.runToEndOfTasks();
        } while (!main_looper.getNextScheduledTaskTime().isZero());
    }

    /** The parameters of the engine messages sent so far to method_name, in order. */
    protected static List<String> sent(String method_name)
    {
        List<String> parameters = new ArrayList<>();
        synchronized (UnityPlayer.sent_messages) {
            for (String[] message : UnityPlayer.sent_messages) {
                if (message[1].equals(method_name)) {
                    parameters.add(message[2]);
                }
            }
        }
        return parameters;
    }

    /** The method names of the engine messages sent so far to object_name, in order. */
    protected static List<String> methods_sent_to(String object_name)
    {
        List<String> methods = new ArrayList<>();
        synchronized (UnityPlayer.sent_messages) {
            for (String[] message : UnityPlayer.sent_messages) {
                if (message[0].equals(object_name)) {
                    methods.add(message[1]);
                }
            }
        }
        return methods;
    }

    /** The placement alias that each engine message sent so far names, as provider_alias or in its JSON, in order. */
    protected static List<String> aliases_sent(String provider)
    {
        List<String> aliases = new ArrayList<>();
        synchronized (UnityPlayer.sent_messages) {
            for (String[] message : UnityPlayer.sent_messages) {
                aliases.add(message[2].startsWith(provider + "_") ? message[2].substring(provider.length() + 1)
                        : JsonParser.parseString(message[2]).getAsJsonObject().get("GC_PLACEMENT_ALIAS").getAsString());
            }
        }
        return aliases;
    }

    /** A delegate that records the names of the calls it gets. */
    @SuppressWarnings("unchecked")
    protected static <T> T recorder(Class<T> type, List<String> calls)
    {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            calls.add(m.getName());
            return null;
        });
    }

    /** Makes the calls on a thread of their own, as the engine's C# side does, and waits for them. */
    protected static void on_engine_thread(Runnable calls) throws InterruptedException
    {
        Thread engine = new Thread(calls);
        engine.start();
        engine.join();
    }

    protected static void set_static(Class<?> owner, String field_name, Object value) throws Exception
    {
        Field field = owner.getDeclaredField(field_name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
