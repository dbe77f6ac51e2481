/*
 * Stand-in for Unity's player: UnitySendMessage logs the game object, method and message that it
 * would send to the game's scripts.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	/**
	 * Logs only; Unity calls the method.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + "(\"" + message + "\")");
	}
}
