// Stand-in for Unity's player, which only the Unity engine ships: it holds the activity that the game
// runs in and keeps, in order, each message that the plug-ins send to the game's objects.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as object.method("text"), oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String text) {
        messages.add(object + "." + method + "(\"" + text + "\")");
    }
}
