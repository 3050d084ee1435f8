// Plain stand-in for the DataEye analytics account calls (analytics service not available here): logs and keeps what it gets.
package com.dataeye;

import android.util.Log;

public class DCAccount {
	public static String accountId, gameServer;
	public static int level;

	public static void login(String accountId, String gameServer) {
		DCAccount.accountId = accountId;
		DCAccount.gameServer = gameServer;
		Log.d("DCAccount", "login " + accountId + " " + gameServer);
	}

	public static void logout() { accountId = null; Log.d("DCAccount", "logout"); }
	public static void setLevel(int level) { DCAccount.level = level; Log.d("DCAccount", "setLevel " + level); }
}
