/*
 * Sends event data to Unity's CommonManager object, the event name being the method called there.
 */
package com.torsavio.avgchapters.tools;

import com.unity3d.player.UnityPlayer;

public class UnityTool {

    private static final String UNITY_OBJECT = "CommonManager";

    public static void sendMessageWithOBJ(String event, String data) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, event, data);
    }
}
