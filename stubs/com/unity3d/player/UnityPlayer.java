/* Stand-in for the game engine's player view (the engine's player is not rebuilt here): it
   remembers the activity that created it in currentActivity and records every UnitySendMessage
   call in sent_messages instead of delivering it to a game. */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity = null;

    /** Every message sent, oldest first, as {object, method, parameter}. */
    public static final List<String[]> sent_messages =
            Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String object_name, String method_name, String parameter) {
        sent_messages.add(new String[] { object_name, method_name, parameter });
    }
}
