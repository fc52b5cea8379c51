/*
 * Stand-in for Unity's player class, which the Unity engine provides at run time. It keeps the
 * current activity and prints and keeps each message that the plugin sends to Unity's scripts.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Each message sent so far, as { target, method, text }. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String target, String method, String text) {
		System.out.println("UnitySendMessage " + target + "." + method + ": " + text);
		messages.add(new String[] { target, method, text });
	}
}
