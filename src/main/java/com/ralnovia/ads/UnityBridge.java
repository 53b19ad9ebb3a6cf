/*
 * Gives other classes the current Unity activity and a way to call a method on a named Unity
 * object with a string message.
 */
package com.ralnovia.ads;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class UnityBridge {
    private static final UnityBridge instance = new UnityBridge();

    public static UnityBridge getInstance() {
        return instance;
    }

    private UnityBridge() {
    }

    public Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public void sendMessage(String objectName, String methodName, String message) {
        UnityPlayer.UnitySendMessage(objectName, methodName, message);
    }

}
