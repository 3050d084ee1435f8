/*
 * Reads the active network from the system ConnectivityManager on each call and reduces it to an
 * int code. Callers can then tell Wi-Fi from other links without handling Android network types.
 */
package com.dalvetec.xiyou;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkIsWIFIOrNo {
	// 0: no connected network, 2: mobile data (or another connected type), 4: Wi-Fi
	public static int getNetWorkType(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts the same as no network.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 4 : 2;
	}
}
