// Stand-in for the Unity engine's player (the engine has no host here): the activity it runs in,
// and the messages sent to the game's scripts, which go to the log as "Unity <- Object.Method: message".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "Unity <- " + gameObject + "." + method + ": " + message);
    }
}
