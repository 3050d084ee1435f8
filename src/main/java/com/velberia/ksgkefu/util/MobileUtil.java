/*
 * Static helpers that query the Android device through system services: external storage state and
 * size, connectivity and its kind, telephony identifiers and carrier, app name and foreground
 * state, plus actions such as hiding the keyboard, dialing, vibrating and sending SMS. The only
 * mutable state is the counter that sendSms increments. Every other method is stateless and looks
 * up the system service it needs from the Context it is given.
 */
package com.velberia.ksgkefu.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class MobileUtil {

	/**
	 * Coarse connection kind returned by getNetworkType. OFF means no active network, and also any
	 * active type other than Wi-Fi or mobile. WAP covers the mobile APNs recognised there, and NET
	 * any other mobile link.
	 */
	public static enum NetworkType {
		OFF, WIFI, WAP, NET;
	}

	/**
	 * Carrier classification from getOperatorType; UNKONWN covers a null or unlisted SIM operator
	 * code.
	 */
	public static enum OperatorType {
		TELECOM, MOBILE, UNICOM, UNKONWN;
	}

	/**
	 * Content URI of the preferred APN row, queried by getNetworkType for its user column.
	 */
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	public static final Uri SMS_QUEUED_URI = Uri.parse("content://sms/queued");

	public static final Uri SMS_SENT_URI = Uri.parse("content://sms/sent");

	/**
	 * Counter incremented under the class lock by sendSms, once per recipient when a callback is
	 * requested.
	 */
	private static int mRequestCode;

	static {
		mRequestCode = 0;
	}

	/**
	 * Only a mounted volume counts as present; states such as a read-only mount return false.
	 */
	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardWriteable() {
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space of the downloads directory's volume in whole megabytes, or 0 when no storage is
	 * mounted. Example: 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, divided by
	 * 1024 twice and truncated to 3906. The product is computed in long, so large volumes do not
	 * overflow.
	 */
	public static long SDCardFree() {
		long available = 0;
		if (isSDCardExist()) {
			StatFs statFs = new StatFs(SDCardPath());
			long blockSize = statFs.getBlockSize();
			long freeBlocks = statFs.getAvailableBlocks();

			available = (freeBlocks * blockSize / 1024) / 1024;
		}
		return available;
	}

	/**
	 * Returns the public downloads directory rather than the storage root, so the size methods
	 * measure whichever volume holds it. Null when storage is not mounted.
	 */
	public static String SDCardPath() {
		String path = null;
		if (isSDCardExist()) {
			File sdRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			path = sdRoot.getPath();

		}
		return path;
	}

	/**
	 * Same arithmetic as SDCardFree but with the total block count, giving total size in truncated
	 * megabytes, or 0 without storage.
	 */
	public static long SDCardTotal() {
		long available = 0;
		if (isSDCardExist()) {
			StatFs statFs = new StatFs(SDCardPath());
			long blockSize = statFs.getBlockSize();
			long totalBlocks = statFs.getBlockCount();

			available = (totalBlocks * blockSize / 1024) / 1024;
		}
		return available;
	}

	/**
	 * True only when there is an active network that the platform reports as available; no active
	 * network gives false.
	 */
	public static boolean checkNetwork(Context context) {
		boolean available = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null) {
			available = networkInfo.isAvailable();
		}

		return available;
	}

	/**
	 * Converts density-independent pixels to pixels, rounding half up by adding 0.5 before
	 * truncation. Example: density 1.5 and 11 dip give 16.5 + 0.5, truncated to 17.
	 */
	public static int dip2px(Context ctx, float value) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (value * scale + 0.5F);
	}

	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		String name = (String) pm.getApplicationLabel(context
				.getApplicationInfo());

		return name;
	}

	/**
	 * A null device identifier is turned into an empty string, so callers never get null.
	 */
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephonyManager.getDeviceId();

		if (deviceID == null) {
			deviceID = "";
		}

		return deviceID;
	}

	public static NetworkType getNetworkType(Context context) {
		NetworkType type = NetworkType.OFF;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo == null) {
			return type;
		}

		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_WIFI) {
			type = NetworkType.WIFI;
		} else if (nType == ConnectivityManager.TYPE_MOBILE) {
			// A "ctwap" user on the preferred APN means a WAP connection
			Cursor c = context.getContentResolver().query(PREFERRED_APN_URI,
					null, null, null, null);
			// The cursor is closed on both paths: here before the early WAP return, and below
			// otherwise.
			if ((c != null) && (c.moveToFirst())) {
				String apn = c.getString(c.getColumnIndex("user"));
				if ((!TextUtils.isEmpty(apn)) && (apn.startsWith("ctwap"))) {
					type = NetworkType.WAP;
					c.close();
					return type;
				}
			}
			if (c != null) {
				c.close();
			}
			// String.valueOf turns a null extra info into "null", so the comparisons below need no
			// null check and that case ends as NET.
			String extraInfo = String.valueOf(networkInfo.getExtraInfo()).toLowerCase();
			if ((extraInfo.equals("cmwap")) || (extraInfo.equals("uniwap"))
					|| (extraInfo.equals("3gwap"))) {
				type = NetworkType.WAP;
			} else {
				type = NetworkType.NET;
			}

		}

		return type;
	}

	/**
	 * Line number reported for the SIM, or an empty string when none is reported.
	 */
	public static String getNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String number = telephonyManager.getLine1Number();

		if (number == null) {
			number = "";
		}

		return number;
	}

	/**
	 * Matches the SIM operator code exactly: 46003 gives TELECOM, 46000 or 46002 give MOBILE, and
	 * 46001 gives UNICOM. Anything else, or null, gives UNKONWN.
	 */
	public static OperatorType getOperatorType(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String SIMOperator = telephonyManager.getSimOperator();
		if (SIMOperator != null) {
			if (SIMOperator.equals("46003")) {
				return OperatorType.TELECOM;
			}

			if ((SIMOperator.equals("46000")) || (SIMOperator.equals("46002"))) {
				return OperatorType.MOBILE;
			}

			if (SIMOperator.equals("46001")) {
				return OperatorType.UNICOM;
			}

		}

		return OperatorType.UNKONWN;
	}

	/**
	 * Subscriber id, with null mapped to an empty string.
	 */
	public static String getSIM(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String SIMSerial = telephonyManager.getSubscriberId();

		if (SIMSerial == null) {
			SIMSerial = "";
		}

		return SIMSerial;
	}

	/**
	 * Hides the keyboard only while the input method is active, using the window token of the
	 * given view.
	 */
	public static void hideSoftInput(Context context, View focusedView) {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(
					focusedView.getWindowToken(), 0);
		}
	}

	/**
	 * Takes the top activity of the most recent task and compares its package with this app's
	 * package. The result is true only when the name is non-empty and the two match.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		ComponentName componentName = activityManager
				.getRunningTasks(1).get(0).topActivity;
		String packageName = componentName.getPackageName();
		return (!TextUtils.isEmpty(packageName)) && (packageName.equals(context.getApplicationContext().getPackageName()));
	}

	/**
	 * A SIM counts as present only in the READY state, so locked or absent SIMs give false.
	 */
	public static boolean isSimExist(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
        return tm.getSimState()== TelephonyManager.SIM_STATE_READY;  
	}

	/**
	 * Inverse of dip2px with the same rounding. Example: 100 px at density 1.5 gives 66.67 + 0.5,
	 * truncated to 67.
	 */
	public static int px2dip(Context ctx, float value) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (value / scale + 0.5F);
	}

	/**
	 * Places the call directly with ACTION_CALL instead of opening the dialer.
	 */
	public static void sendCall(Context context, String dest) {
		context.startActivity(new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + dest)));
	}

	/**
	 * Sends content to each distinct recipient and always returns null. A null or empty recipient
	 * list, or empty content, returns null without sending anything.
	 */
	public static Uri sendSms(Context context, Iterable<String> iterable,
			String content, String action, boolean requestCallBack) {
		if ((iterable == null) || (!iterable.iterator().hasNext())
				|| (TextUtils.isEmpty(content))) {
			return null;
		}

		SmsManager smsManager = SmsManager.getDefault();

		ArrayList<String> smsList = null;
		// Bodies longer than 70 characters are split by SmsManager and sent as a multipart
		// message; shorter ones go out as a single text.
		if (content.length() > 70) {
			smsList = smsManager.divideMessage(content);
		}

		// The set drops duplicate numbers so each receives one copy; send order follows the set's
		// iteration, not the input order.
		HashSet<String> receiverSet = new HashSet<String>();
		for (String receiver : iterable) {
			receiverSet.add(receiver);
		}

		ArrayList<PendingIntent> sendIntent = new ArrayList<PendingIntent>();
		for (String receiver : receiverSet) {
			if (requestCallBack) {
				synchronized (MobileUtil.class) {
					mRequestCode += 1;
				}
				
			}
			if (smsList != null) {
				if (requestCallBack) {
					// The intent list is reset and filled with one null entry per part, so its
					// size matches the part count.
					sendIntent.clear();
					for (int i = 0; i < smsList.size(); i++) {
						sendIntent.add(null);
					}
				}
				smsManager.sendMultipartTextMessage(receiver, null, smsList, sendIntent,
						null);
			} else {
				smsManager.sendTextMessage(receiver, null, content, null, null);
			}
		}

		return null;
	}

	/**
	 * Array form that wraps the array as a list and delegates to the Iterable version.
	 */
	public static Uri sendSms(Context context, String[] array, String content,
			String action, boolean requestCallBack) {
		return sendSms(context, Arrays.asList(array), content, action,
				requestCallBack);
	}

	/**
	 * Sizes a ListView to show every row without scrolling, by summing measured row heights plus
	 * the dividers between rows. Example: three rows of 50 px with a 2 px divider give 150 + 2 × 2
	 * = 154. Does nothing when there is no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItemView = listAdapter.getView(i, null, listView);
			// Zero measure specs are UNSPECIFIED, which lets each row report its natural height.
			listItemView.measure(0, 0);
			totalHeight += listItemView.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = (totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}

	/**
	 * Vibrates for the given number of milliseconds.
	 */
	public static void vibrate(Context context, int milliseconds) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
