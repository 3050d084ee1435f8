// Plain stand-in for the DataEye analytics events (analytics service not available here): logs and keeps the last event.
package com.dataeye;

import android.util.Log;

import java.util.Map;

public class DCEvent {
	public static String lastEventId;
	public static Map<String, String> lastEventMap;

	public static void onEvent(String eventId, Map<String, String> map) {
		lastEventId = eventId;
		lastEventMap = map;
		Log.d("DCEvent", "onEvent " + eventId + " " + map);
	}
}
