/*
 * Stand-in for the game engine's player view: a blank view. UnitySendMessage, the engine's way
 * to hand an event to a game object, logs one line (tag "Unity"): object.method(message).
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public UnityPlayer(Context context) {
		super(context);
	}

	/**
	 * Logs only; Unity calls that game object's method.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
