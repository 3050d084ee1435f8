/*
 * Static helpers for device state that share one context: keeping the screen on with a wake lock,
 * reading the Wi-Fi MAC address, reading the app version name, and opening a URL in an outside
 * app. setContext must run before the methods that use the stored context, and it also starts a
 * MAC address lookup. disableScreenLock replaces any held lock with a new bright-screen lock and
 * acquires it, and enableScreenLock releases that lock and drops it.
 */
package com.dalvetec.xiyou;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

public class XiYouUtils {
	private static String TAG = "com.flint.xiyou";
	static private Context ctx;
	static private PowerManager.WakeLock wakeLock = null;
	/**
	 * Volatile because the background thread in refreshMacAddress writes it while other threads
	 * may read it.
	 */
	static private volatile String macAddress;
	public static void setContext(Context context){
    	ctx = context;
    	refreshMacAddress();
    }
    
    public static void disableScreenLock(){
    	refreshWakeLockState();
    	if (wakeLock != null){
    		wakeLock.acquire();
    	}
    }
    
    public static void enableScreenLock(){
    	if (wakeLock != null){
    		wakeLock.release();
    		wakeLock = null;
    	}
    }
    
    public static String getMacAddress(){
    	// Null before setContext, or when Wi-Fi reported no address; a missing Wi-Fi service
    	// leaves an empty string instead.
    	if (macAddress == null){
    		Log.e(TAG, "mac address is null, error!");
    		return "";
    	}
    	return macAddress;
    }
    
    public static String getVerName(){
    	String verName = "";
    	try {
			// Flags 0 asks for no extra package data; any exception, including a null context,
			// leaves the empty version name.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			verName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return verName;
    }
    
    /**
     * 打开外部浏览器
     * @param strUrl 连接
     */
    public static void openURL(final String strUrl){
    	// Posting to the main looper lets callers on any thread start the view intent.
    	Handler mainHandler = new Handler(Looper.getMainLooper());

    	Runnable myRunnable = new Runnable() {

    	    @Override
    	    public void run() {

    	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
    	    	ctx.startActivity(intent);
    	    	
    	    }
    	};

    	mainHandler.post(myRunnable);
    	
    }
    
    public static void refreshMacAddress(){
    	// Reset first so that a missing Wi-Fi service leaves an empty string rather than an older
    	// address.
    	macAddress = "";
    	final WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
    	if (wifiManager == null){
    		return;
    	}
    	
    	macAddress = wifiManager.getConnectionInfo().getMacAddress();
    	// When no address is read and Wi-Fi is off, a thread turns Wi-Fi on, polls up to 10 times
    	// 500 ms apart (about 5 seconds at most), then turns Wi-Fi off again; this method returns
    	// before that ends, so getMacAddress can still report null meanwhile.
    	if (macAddress == null && !wifiManager.isWifiEnabled()){
    		Thread thread = new Thread(){
    			@Override
    			public void run() {
    				wifiManager.setWifiEnabled(true);
    				for (int i = 0; i < 10; ++i){
    					macAddress = wifiManager.getConnectionInfo().getMacAddress();
    					if (macAddress != null){
    						break;
    					}
    					try {
    						Thread.sleep(500);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    				wifiManager.setWifiEnabled(false);
    			}
    		};
    		thread.start();
    	}
    }
    
    public static void refreshWakeLockState(){
    	// Any held lock is released first so only one exists; the new lock is created but not
    	// acquired here.
    	if (wakeLock != null){
    		wakeLock.release();
    		wakeLock = null;
    	}
    	PowerManager pw = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
    	// ON_AFTER_RELEASE keeps the screen on a little longer once the lock is released.
    	wakeLock = pw.newWakeLock(
    			PowerManager.SCREEN_BRIGHT_WAKE_LOCK 
    			| PowerManager.ON_AFTER_RELEASE, "xiyou screen lock");
    }
    
}
