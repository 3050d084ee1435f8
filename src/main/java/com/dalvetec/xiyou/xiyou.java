/*
 * The main Cocos2d-x activity: it loads the native library, points the static helpers at itself,
 * starts the channel SDK, analytics and push, and forwards lifecycle events to them. As the SDK
 * login listener, it stores the user on a successful login. Outside debug mode it then checks the
 * session with an HTTP GET on a worker thread; a "0" reply passes the credentials to native code
 * and marks LoginHelper logged in. On logout it clears that state and reopens SDK login after 200
 * ms. At startup it also sends the com.hao.mtype meta-data integer to native code.
 */
package com.dalvetec.xiyou;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dataeye.DCAgent;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class xiyou extends Cocos2dxActivity implements SFOnlineLoginListener{
	
	static LoginHelper helper = null;
	static{
		// Runs when the class loads, before any native method declared in this or the other
		// classes can be called.
		System.loadLibrary("cocos2dcpp");
	}
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		helper = LoginHelper.instance();	
		// The contexts are set before YiJieSingleManager.init, because init passes the stored
		// static activity to the SDK.
		XiYouUtils.setContext(this);
		cAlertDialog.setContext(this);
		YiJieSingleManager.setContext(this);
		YiJieSingleManager.init();
		setLoginListener();
		
		DCAgent.setDebugMode(true);
		DCAgent.setReportMode(2);
		
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//推送 初始化
		JPushInterface.setDebugMode(false); 	// 推送服务器关闭Debug模式 然后Release某个版本，日志就会都不显示出来了。
		JPushInterface.init(this);    
				
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// getInt returns 0 when the key is absent, so native code then receives "0".
			int loginMType = meta.getInt("com.hao.mtype");
			System.out.println("------->Android_LOGIN_MTYPE:"+loginMType);
			yijieLoginMType(String.valueOf(loginMType));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}				
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// Asks for 8-bit red, green, blue and alpha, a 16-bit depth buffer and an 8-bit stencil
    	// buffer.
    	glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
    	return glSurfaceView;
    }
	
	private void initSDK(){
		
	}
	
    public void setLoginListener(){
    	SFOnlineHelper.setLoginListener(this,this);

    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		SFOnlineHelper.onRestart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		SFOnlineHelper.onStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		SFOnlineHelper.onResume(this);
		MobclickAgent.onResume(this);
		DCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		SFOnlineHelper.onPause(this);
		MobclickAgent.onPause(this);
		DCAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SFOnlineHelper.onDestroy(this);
	}

	@Override
	public void onLoginFailed(String error, Object arg1) {
		Log.e("ganga", "demo onLoginFailed:" + error + ", "+ arg1);
		// A failed login reopens the login screen at once, so the player loops until a login
		// succeeds.
		SFOnlineHelper.login(this, "Login");
	}

	@Override
	public void onLoginSuccess(SFOnlineUser user, Object arg1) {
		// The user is stored before LoginCheck runs, because createLoginURL reads it back from the
		// helper.
		if(helper != null)
			helper.setOnlineUser(user);
		LoginCheck(user);
		
		Log.e("ganga", "demo onLoginSuccess");
	}

	public void LoginCheck(final SFOnlineUser user) {
		if(helper == null)
			Toast.makeText(this, "Error, helper为null", Toast.LENGTH_SHORT).show();
		else if (helper.isDebug()) {
			// Debug mode skips the server check and marks the login directly, without calling
			// yijieLoginCallback.
			helper.setLogin(true);
		} else {
			Log.e("ganga", "LoginCheck user:" + user.toString());
			Log.e("ganga", "LoginCheck appId:" + user.getProductCode().toString());
			Log.e("ganga", "LoginCheck channelId:" + user.getChannelId().toString());
			Log.e("ganga", "LoginCheck userId:" + user.getChannelUserId().toString());
			Log.e("ganga", "LoginCheck token received");
			
			new Thread(new Runnable() {
				public void run() {
					try {
						// The base URL comes from the system property xiyou.logincheck.url or its
						// built-in default, and the query from createLoginURL is appended.
						String strurl = System.getProperty("xiyou.logincheck.url", "http://203.0.113.10:300/YiJie/XiaoMiLoginCheck.ashx")+ createLoginURL();
						if (strurl != null) {
							String strback = LoginHelper.executeHttpGet(strurl);
							Log.e("ganga", "LoginCheck result:" + strback);
							// Only a reply of "0", in any case, counts as verified. The native
							// callback runs on this worker thread, not the UI thread.
							if(strback.equalsIgnoreCase("0")){
								Log.e("ganga", "走到这里了1");
								yijieLoginCallback(user.getProductCode(),user.getChannelId(),
								 				   user.getChannelUserId(),user.getToken());
								Log.e("ganga", "走到这里了2");
							}
							
							if (strback !=null && strback.equalsIgnoreCase("0")) {
								if(helper != null) 
									helper.setLogin(true);
								LoginHelper.showMessage("已验证成功登录", xiyou.this);
							} else {
								// Any other reply marks the player logged out, so a later buy is
								// refused.
								if(helper != null)
									helper.setLogin(false);
								LoginHelper.showMessage("未登录", xiyou.this);
							}
						}
					} catch (Exception e) {
						// A network error or other exception is only logged, and the login flag
						// stays as it was.
						Log.e("ganga", "LoginCheck ERROR:" + e.toString());
					}
				}
			}).start();
		}
	}

	private String createLoginURL() throws UnsupportedEncodingException {
		String createURL = null;

		if(helper != null && helper.getOnlineUser() != null) {
			SFOnlineUser user = helper.getOnlineUser();
			// Only uin and sess are URL-encoded as UTF-8, while app and sdk are inserted as they
			// are. For example a channel user "a b" gives uin=a+b. If no user is stored, the
			// result is null.
			createURL = "?app=" + user.getProductCode() + 
						"&sdk=" + user.getChannelId() + "&uin="
					    + URLEncoder.encode(user.getChannelUserId(),"utf-8") 
					    + "&sess=" + URLEncoder.encode(user.getToken(),"utf-8");
		}
		return createURL;
	}

	@Override
	public void onLogout(Object obj) {
		Log.e("ganga", "demo onLogout:" + obj);
		if(helper != null) {
			helper.setOnlineUser(null);
			helper.setLogin(false);
			// After clearing the user and the flag, login is reopened 200 ms later with an empty
			// string instead of "Login".
			helper.getHandler(this).postDelayed(new Runnable(){
				public void run(){
					Log.e("onLogout","onLogout");
					SFOnlineHelper.login(xiyou.this, "");
				}
			}, 200);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public static native void yijieLoginCallback(String productCode,String channelId,String 
				   channelUserId,String token);
	
    public static native void yijieLoginMType(String mType);


}
