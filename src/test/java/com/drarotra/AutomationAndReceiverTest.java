/*
 * Checks that GCAutomation stays off unless the QA toolkit check passes, and how
 * SharedBroadcastReceiver hands broadcasts to receivers named in the app's meta-data. Setup clears
 * GCAutomation's four cached flags by reflection, so each test checks again, and it also empties
 * the Referrer record and ShadowLog. The automation tests write a settings file that enables
 * automation, so only the toolkit package check keeps it off. In the receiver tests, the meta-data
 * maps a receiver class name to an action, and the tests check which receivers get each broadcast.
 */
package com.drarotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 14 (automation stays off without a trusted QA toolkit) and 15 (shared broadcast receiver). */
public class AutomationAndReceiverTest extends EngineHarness
{
    private static final String REFERRER = "com.android.vending.INSTALL_REFERRER";

    /** A receiver that the app's meta-data can name; records each intent it gets. */
    public static class Referrer extends BroadcastReceiver
    {
        /**
         * The list is static and shared with subclasses. Each entry starts with the receiving
         * class's own simple name, so it shows which class got the intent.
         */
        static final List<String> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent)
        {
            received.add(getClass().getSimpleName() + ":" + intent.getAction());
        }
    }

    /**
     * This receiver is registered for an action of its own, so the test can tell whether it is
     * ever picked.
     */
    public static class Other extends Referrer { }

    @Before
    public void fresh_state() throws Exception
    {
        for (String flag : new String[] {"s_have_checked_for_qatoolkit", "s_is_qatoolkit_available",
                "s_is_automation_enabled", "s_has_automation_enabled_been_cached"}) {
            // These flags cache the toolkit check and the automation state. If they kept values
            // from an earlier test, that test's result would be reused.
            set_static(GCAutomation.class, flag, false);
        }
        Referrer.received.clear();
        ShadowLog.reset();
    }

    private void enable_automation_in_settings_file() throws Exception
    {
        // The settings file asks for automation, so a failed toolkit check is the only thing that
        // can keep it off.
        File directory = new File(GCAutomation.get_qatoolkit_path());
        directory.mkdirs();
        FileWriter writer = new FileWriter(new File(directory, "QAToolkit.settings"));
        writer.write("{\"AutomationEnabled\": true}");
        writer.close();
    }

    private static List<String> log(String tag)
    {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private void set_meta_data(Bundle meta_data)
    {
        // Robolectric's package manager gives access to the app's ApplicationInfo, where the
        // meta-data is replaced.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta_data;
    }

    @Test
    public void without_the_qa_toolkit_automation_logging_stays_off() throws Exception
    {
        enable_automation_in_settings_file();
        GCAutomation.log("AdSystem", Collections.singletonMap("Provider", "AdMob"));
        GCAutomation.log("AdSystem");
        // The two log calls, with and without a map, produce only one "not enabled" line between
        // them.
        assertEquals(Arrays.asList("Automation is NOT enabled!"), log("GCAutomation"));
        assertFalse(GCAutomation.is_enabled());
    }

    @Test
    public void a_qa_toolkit_with_an_untrusted_signature_does_not_enable_automation() throws Exception
    {
        PackageInfo toolkit = new PackageInfo();
        toolkit.packageName = "com.drarotra.qatoolkit";
        // The package has the toolkit's name but a signature that the check does not accept.
        toolkit.signatures = new Signature[] {new Signature("308201a43082010da0030201020204")};
        shadowOf(activity.getPackageManager()).installPackage(toolkit);
        enable_automation_in_settings_file();

        GCAutomation.log("AdSystem", Collections.singletonMap("Provider", "AdMob"));
        assertEquals(Arrays.asList("Automation is NOT enabled!"), log("GCAutomation"));
        assertFalse(GCAutomation.is_qatoolkit_available());
        // The settings are not used even though the file enables automation.
        assertFalse(GCAutomation.parse_qatoolkit_settings());
    }

    @Test
    public void an_install_referrer_broadcast_reaches_the_receiver_named_in_meta_data()
    {
        Bundle meta_data = new Bundle();
        meta_data.putString(Referrer.class.getName(), REFERRER);
        set_meta_data(meta_data);

        // The broadcast is limited to the app's package, and pump delivers it to the receiver that
        // the meta-data names.
        activity.sendBroadcast(new Intent(REFERRER).setPackage(activity.getPackageName()));
        pump();
        assertEquals(Arrays.asList("Referrer:" + REFERRER), Referrer.received);
    }

    @Test
    public void receivers_are_those_named_for_the_first_action_in_any_case_and_unknown_classes_are_skipped()
    {
        Bundle meta_data = new Bundle();
        // The action is stored in uppercase, yet it still matches the lowercase intent.
        meta_data.putString(Referrer.class.getName(), REFERRER.toUpperCase());
        meta_data.putString(Other.class.getName(), "com.example.OTHER");
        meta_data.putString("com.drarotra.NoSuchReceiver", REFERRER);
        set_meta_data(meta_data);

        SharedBroadcastReceiver shared = new SharedBroadcastReceiver();
        shared.onReceive(activity, new Intent(REFERRER));
        shared.onReceive(activity, new Intent("com.example.OTHER"));
        // The second broadcast reaches Referrer and not Other, because the receivers found for the
        // first action are kept for later broadcasts.
        assertEquals(Arrays.asList("Referrer:" + REFERRER, "Referrer:com.example.OTHER"), Referrer.received);
        // The unknown class name is logged as an error and skipped, and the other receivers still
        // run.
        assertTrue(log(Logger.MESSAGE_TAG).contains("ERROR: Failed to load class with name: com.drarotra.NoSuchReceiver"));
    }

    @Test
    public void without_meta_data_the_receivers_are_looked_up_again_on_the_next_broadcast()
    {
        set_meta_data(null);
        SharedBroadcastReceiver shared = new SharedBroadcastReceiver();
        // This finds no receivers. The empty result is not kept, so the meta-data set below is
        // read on the next broadcast.
        shared.onReceive(activity, new Intent(REFERRER));

        Bundle meta_data = new Bundle();
        meta_data.putString(Referrer.class.getName(), REFERRER);
        set_meta_data(meta_data);
        shared.onReceive(activity, new Intent(REFERRER));
        assertEquals(Arrays.asList("Referrer:" + REFERRER), Referrer.received);
    }
}
