/* Stand-in for Unity's player class (com.unity3d.player), the host that loads this plug-in and can't
 * be had here: it holds the current activity and prints each message sent to Unity as one line. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    /** The activity Unity runs in; set by whoever plays Unity's part. */
    public static Activity currentActivity;

    /** Prints "UnitySendMessage <object> <method> <message>" as one line. */
    public static synchronized void UnitySendMessage(String object, String method, String message) {
        // Unity itself calls the named method on the GameObject of that name, but this stub only
        // prints the line.
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
    }
}
