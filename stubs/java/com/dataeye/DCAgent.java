// Plain stand-in for the DataEye analytics agent (analytics service not available here): logs and keeps what it gets.
package com.dataeye;

import android.content.Context;
import android.util.Log;

public class DCAgent {
	public static boolean debugMode;
	public static int reportMode;
	public static boolean resumed, killed;

	public static void setDebugMode(boolean debug) { debugMode = debug; Log.d("DCAgent", "setDebugMode " + debug); }
	public static void setReportMode(int mode) { reportMode = mode; Log.d("DCAgent", "setReportMode " + mode); }
	public static void onResume(Context context) { resumed = true; Log.d("DCAgent", "onResume"); }
	public static void onPause(Context context) { resumed = false; Log.d("DCAgent", "onPause"); }
	public static void onKillProcessOrExit() { killed = true; Log.d("DCAgent", "onKillProcessOrExit"); }
}
