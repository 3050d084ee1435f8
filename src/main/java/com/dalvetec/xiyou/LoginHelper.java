/*
 * Keeps one process-wide sign-in record: the channel user, and a flag for whether the login check
 * passed. Both fields are volatile, so a write on one thread is seen by reads on any other.
 * Callers set the user and the flag separately; nothing here keeps the two in step. The class also
 * offers a blocking HTTP GET that returns the body as text, and a toast helper that runs on the UI
 * thread.
 */
package com.dalvetec.xiyou;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Sign-in state: the channel user and whether the login check passed (one per process)
public class LoginHelper {
	private static final LoginHelper INSTANCE = new LoginHelper();
	private volatile boolean login = false;
	private volatile SFOnlineUser onlineUser = null;

	public static LoginHelper instance(){
		return INSTANCE;
	}

	public boolean isLogin(){
		return login;
	}

	public void setLogin(boolean login){
		this.login = login;
	}

	public SFOnlineUser getOnlineUser(){
		return onlineUser;
	}

	public void setOnlineUser(SFOnlineUser user){
		this.onlineUser = user;
	}

	public boolean isDebug(){
		return false;
	}

	/**
	 * The activity argument is not used. Every call builds a new Handler on the main looper, so
	 * anything posted to it runs on the UI thread.
	 */
	public Handler getHandler(Activity activity){
		return new Handler(Looper.getMainLooper());
	}

	/**
	 * Blocks the calling thread until the whole body is read. An HTTP error status (400 and up)
	 * makes getInputStream throw, and the exception propagates after the finally block
	 * disconnects. The body is decoded as UTF-8 whatever charset the response declares.
	 */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Can be called from any thread. runOnUiThread runs the toast at once on the UI thread and
	 * posts it from anywhere else.
	 */
	public static void showMessage(final String message, final Activity activity){
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
