// Plain stand-in for the channel SDK (sign-in and billing services, not available here).
// Sign-in always succeeds with a fixed stand-in user and a fresh token, delivered on the main thread.
// Billing answers unpaid unless a test's own call to setPayAnswer(true) set it to pay.
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {
	private static final String TAG = "SFOnlineHelper";
	private static SFOnlineLoginListener loginListener;
	private static boolean payAnswer = false;

	// What the last calls were given, for tests to read.
	public static int lastPayPrice;
	public static String dataKey, dataValue;
	public static String roleId, roleName, roleLevel, zoneId, zoneName;

	public static void onCreate(Activity activity) { Log.d(TAG, "onCreate"); }
	public static void onRestart(Activity activity) { Log.d(TAG, "onRestart"); }
	public static void onStop(Activity activity) { Log.d(TAG, "onStop"); }
	public static void onResume(Activity activity) { Log.d(TAG, "onResume"); }
	public static void onPause(Activity activity) { Log.d(TAG, "onPause"); }
	public static void onDestroy(Activity activity) { Log.d(TAG, "onDestroy"); }

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, final Object arg) {
		final SFOnlineLoginListener listener = loginListener;
		final SFOnlineUser user = new SFOnlineUser("standin-product", "standin-channel", "standin-user",
				UUID.randomUUID().toString());
		Log.d(TAG, "login " + user);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onLoginSuccess(user, arg);
			}
		});
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	/** Test hook: true makes pay answer paid; the default answer is unpaid. */
	public static void setPayAnswer(boolean paid) {
		payAnswer = paid;
	}

	public static void pay(Activity activity, int price, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		lastPayPrice = price;
		Log.d(TAG, "pay " + price + " " + itemName + " x" + count + " " + callBackInfo + " " + callBackUrl);
		if (!payAnswer) {
			listener.onFailed("unpaid: billing stand-in");
			return;
		}
		String orderNo = "SO" + System.currentTimeMillis();
		listener.onOderNo(orderNo);
		listener.onSuccess(orderNo);
	}

	public static void setData(Activity activity, String key, String value) {
		dataKey = key;
		dataValue = value;
		Log.d(TAG, "setData " + key + " " + value);
	}

	public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		SFOnlineHelper.roleId = roleId;
		SFOnlineHelper.roleName = roleName;
		SFOnlineHelper.roleLevel = roleLevel;
		SFOnlineHelper.zoneId = zoneId;
		SFOnlineHelper.zoneName = zoneName;
		Log.d(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}
}
