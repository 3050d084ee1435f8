// Plain stand-in for the JPush push service's client (push service not available here): logs and keeps what it gets.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	public static boolean debugMode, inited;

	public static void setDebugMode(boolean debug) { debugMode = debug; Log.d("JPush", "setDebugMode " + debug); }
	public static void init(Context context) { inited = true; Log.d("JPush", "init"); }
}
