/*
 * Fans each broadcast out to receivers declared in the application's meta-data. A key names a
 * receiver class, and its String value names the intent action that receiver handles. On the first
 * onReceive, the list is built by matching the values case-insensitively against that intent's
 * action. Later broadcasts go to the same list whatever their action. Each receiver is created by
 * reflection through its public no-argument constructor and is called in meta-data iteration
 * order.
 */
package com.drarotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drarotra.Logger.LOG_LEVEL;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared Broadcast Receiver. Loads receivers from meta-data, and allows receivers to be used from external libraries.
 **/
public class SharedBroadcastReceiver extends BroadcastReceiver
{
    protected List<BroadcastReceiver> m_receivers = new ArrayList<BroadcastReceiver>();
    protected boolean m_initialized = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The flag is set only after the meta-data is read. A missing bundle or a lookup failure
        // returns early, so the next broadcast tries to load again.
        if(!m_initialized)
        {
            load_receivers(context, intent);
        }

        for(BroadcastReceiver receiver : m_receivers)
        {
            receiver.onReceive(context, intent);
        }
    }

    // Load receivers from metadata.
    protected void load_receivers(Context context, Intent intent)
    {
        try
        {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if(bundle == null)
            {
                return;
            }

            String intent_action = intent.getAction();
            // Load potential receivers.
            for(String key : bundle.keySet())
            {
                Object object = bundle.get(key);
                try
                {
                    // Non-String values are skipped. For an entry whose value equals the incoming
                    // action, such as one mapping a receiver class to a boot-completed action, the
                    // key is loaded as a class.
                    if(object instanceof String && ((String)object).equalsIgnoreCase(intent_action))
                    {
                        // This key is the class name, and the object is the intent action.
                        BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(key).getConstructor().newInstance();
                        if(receiver == null)
                        {
                            continue;
                        }

                        // Add the receiver.
                        m_receivers.add(receiver);
                    }
                }
                catch(ClassNotFoundException e)
                {
                    // A missing class is logged and the loop moves on to the next key. Any other
                    // failure, such as a class that is not a BroadcastReceiver or has no public
                    // no-argument constructor, is caught by the general handler below.
                    Logger.log(LOG_LEVEL.ERROR, "Failed to load class with name: " + key);
                }
                catch(Exception e)
                {
                    Logger.log(LOG_LEVEL.ERROR, "Unknown exception thrown: " + e.getMessage());
                }
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Logger.log(LOG_LEVEL.ERROR, "Failed to load meta-data, name not found: " + e.getMessage());
            return; // Return on error.
        }

        // From here on, onReceive skips loading and only dispatches to the receivers collected
        // above.
        m_initialized = true; // Set the initialized flag.
    }
}
