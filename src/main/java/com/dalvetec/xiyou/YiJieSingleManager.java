/*
 * Bridges the native game code to the SFOnlineHelper channel SDK and to the DCAccount and DCAgent
 * analytics calls, all through static methods that share one stored activity. setContext must run
 * before anything else, because every SDK call, toast and intent uses that activity; in
 * xiyou.onCreate it is set and then init is called. Purchase and logout results go back to native
 * code through the yijiebuyCallback and yijieLogoutCallback natives. Role data is built into JSON
 * by setStringforJson and sent to the SDK under an event key by the numbered setUserDataMessage
 * variants.
 */
package com.dalvetec.xiyou;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dataeye.DCAccount;
import com.dataeye.DCAgent;
import com.velberia.ksgkefu.main.BoardActivity;
import com.velberia.ksgkefu.main.LiveChatActivity;
import com.velberia.ksgkefu.model.UserConfig;
import com.velberia.ksgkefu.util.ClientUtil;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class YiJieSingleManager extends Activity {
	public static String TAG = "YiJieSingleManager";
	/**
	 * The activity shared by every method here. It stays null until setContext runs, so an earlier
	 * call hands null to the SDK or throws a NullPointerException.
	 */
	public static Activity activity = null;
	//---------------------------------------本地接口---------------------------------------//
	public static void setContext(Activity act){
		activity = act;	
	}
	//--------------------------------------SDK接口-----------------------------------------//
	public static void init(){
		SFOnlineHelper.onCreate(activity);	
		Log.e(TAG,"init()");
	}
	
	public static void doLogin(){
		Log.e(TAG,"YiJieSingleManager.doLogin");
		SFOnlineHelper.login(activity, "Login");
		
	}
	
	/**
	 * Lets the SDK run its own exit flow. If the SDK confirms, this logs the account out, finishes
	 * the activity, tells analytics and ends the process. If the SDK has no exit screen,
	 * onNoExiterProvide falls back to the game's own confirm dialog.
	 */
	public static void exit(){
		SFOnlineHelper.exit(activity, new SFOnlineExitListener() {			
			@Override
			public void onSDKExit(boolean isExit) {
				// A false isExit means the player backed out of the SDK's exit prompt, so the game
				// keeps running.
				if (!isExit) {
					return;
				} else {
					DCAccount.logout();
					activity.finish();
					// Analytics is told about the exit before System.exit, because nothing runs
					// after the process ends.
					DCAgent.onKillProcessOrExit();
					System.exit(0);
				}
			}			
			@Override
			public void onNoExiterProvide() {
				cAlertDialog.showQuitDialog();
			}
		});
	}
	
	/**
	 * Refuses with a toast unless LoginHelper reports a login. The outcome goes to native code
	 * through yijiebuyCallback: "1" and the order number on success, "2" and the SDK message on
	 * failure. onOderNo only logs.
	 */
	public static void buy(String descriptionJ, String price, String coinName, String strShopId, String payType, String jUrl , String userId){
		if(!LoginHelper.instance().isLogin()){
			Toast.makeText(activity, "用户未登陆", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.e(TAG,"jUrl:"+jUrl);
		Log.e(TAG,"strShopId:"+strShopId);
		// The price arrives as yuan text and is sent as whole fen. For example "12.5" becomes
		// 1250, and "0.1" becomes 10.0000001, which rounds to 10, so the rounding absorbs float
		// error. A non-numeric price throws NumberFormatException before the SDK is called.
		float priceFloat = Float.parseFloat(price);//元 转换 分
		// payType must parse as an integer or Integer.valueOf throws. The extra field is userId
		// and strShopId joined by a comma, for example "42,7".
		SFOnlineHelper.pay(activity, Math.round(priceFloat * 100) , coinName, Integer.valueOf(payType),userId+","+strShopId, jUrl, new SFOnlinePayResultListener() {
			@Override
			public void onSuccess(String orderNo) {
				yijiebuyCallback("1", orderNo,"");
				Log.e("YIJIE", "pay onSuccess: " + orderNo);
			}
			
			@Override
			public void onFailed(String message) {
				Log.e("YIJIE", "pay onFailed: " + message);
				yijiebuyCallback("2", "", message);
			}
			
			@Override
			public void onOderNo(String orderNo) {
				Log.e("YIJIE", "pay onCanceled: " + orderNo);
			}
		});
	}
	
	/**
	 * Returns the MD5 of s, hashed from its bytes in the platform default charset, as 32 lowercase
	 * hex characters. If anything throws, the exception is printed and "" is returned.
	 */
	public static String getString(String s) {
		String str = "";
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			instance.update(s.getBytes());
			byte[] digest = instance.digest();
			StringBuilder builder = new StringBuilder(2 * digest.length);
			for (byte b : digest) {
				// Masking with 0xFF turns a signed byte into 0 to 255, so -1 gives "ff". Values
				// under 0x10 get a leading zero, so 0x0A is written "0a" rather than "a", which
				// keeps two characters per byte.
				if ((b & 0xFF) < 0x10) {
					builder.append('0');
				}
				builder.append(Integer.toHexString(b & 0xFF));
			}
			str = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static void successLogin(String accountId, String sessionId){
		DCAccount.login(accountId, sessionId);
		
	}
	
	public static String isWIFI() {
		// Returns "1" only when NetWorkIsWIFIOrNo reports type 4; any other type gives "0". The
		// result is a string for the caller, not a boolean.
		if (NetWorkIsWIFIOrNo.getNetWorkType(activity.getApplicationContext()) == 4) {
			Log.e("Wifi", "在WiFi环境下");
			return "1";
		} else {
			Log.e("Wifi", "不在wifi环境下");
			return "0";
		}
	}
	
	/**
	 * Ends only the analytics session. onLogout below instead notifies native code and leaves
	 * analytics alone.
	 */
	public static void outLogin(){
		DCAccount.logout();
		DCAgent.onKillProcessOrExit();
	}
	
	public static void onLogout(){
		Log.e(TAG,"-------------------yijie logout!");
		yijieLogoutCallback();
	}
	
	public static void openMoreGames(){
		// Sends setData with an empty key and an empty value.
		SFOnlineHelper.setData(activity, "", "");
	}
	
	/**
	 * Fills a UserConfig with the app id and key read through ClientUtil plus the given role
	 * fields, and passes it as the "ksg_user_config" extra to LiveChatActivity.
	 * FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on top instead of stacking a
	 * second copy.
	 */
	public static void talkJS(String account, String roleid, String rolename, String zone, String server,String level) {
		Log.e(TAG,"talkJS1");
		UserConfig user = new UserConfig();
		user.app_id = ClientUtil.getAppId(activity.getApplicationContext());
		user.app_key = ClientUtil.getAppKey(activity.getApplicationContext());
		Log.e(TAG,"talkJS1"+ClientUtil.getAppId(activity.getApplicationContext()));
		Log.e(TAG,"talkJS1");
		user.account = account;
		user.roleid = roleid;
		user.rolename = rolename;
		user.zone = zone;
		user.server = server;
		user.level = level;
		Log.e(TAG,"talkJS2"+account);
		Intent intent = new Intent(activity, LiveChatActivity.class);
		intent.putExtra("ksg_user_config",user);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		Log.e(TAG,"talkJS3");
	}
	
	/**
	 * Builds the same UserConfig as talkJS but opens BoardActivity instead of the chat screen.
	 */
	public static void bbsJS(String account, String roleid, String rolename, String zone, String server,String level) {
		Log.e(TAG,"talkJS1");
		UserConfig user = new UserConfig();
		user.app_id = ClientUtil.getAppId(activity.getApplicationContext());
		user.app_key = ClientUtil.getAppKey(activity.getApplicationContext());
		user.account = account;
		user.roleid = roleid;
		user.rolename = rolename;
		user.zone = zone;
		user.server = server;
		user.level = level;
		Log.e(TAG,"talkJS2"+account);
		Intent intent = new Intent(activity, BoardActivity.class);
		intent.putExtra("ksg_user_config",user);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		Log.e(TAG,"talkJS3");
	}
	
	public static void logInForYJFour(){
		Log.e(TAG,"logoutYIJIE");
	}
	public static void setLv(String lv){
		// The level must be an integer string: "12" works, while "12.0" or "" throws
		// NumberFormatException.
		int playerLevel = Integer.parseInt(lv);
		DCAccount.setLevel(playerLevel);
	}
	//游戏角色数据
	public static void setUserDataMessage(String pId, String pName, String pLevel, String servId, String serName){
		Log.e(TAG,"roleId"+pId);
		Log.e(TAG,"roleName"+pName);
		Log.e(TAG,"roleLevel"+pLevel);
		Log.e(TAG,"zoneId"+servId );
		Log.e(TAG,"zoneName"+serName );
		SFOnlineHelper.setRoleData(activity,pId,pName,pLevel,servId,serName);
	
	}
	//游戏角色数据设置
	public static void setUserDataMessageOne(String playerID, String name, String level, String zoneId, String zoneName, String bullion, String vipLv, String dCreate, String dLvUpTime){
		// The three variants build identical JSON and differ only in the SDK event key:
		// "createrole", "levelup" or "loginGameRole".
		JSONObject roleData = setStringforJson(playerID, name, level, zoneId, zoneName, bullion, vipLv, dCreate, dLvUpTime);
		Log.e(TAG,"createrole");
		SFOnlineHelper.setData(activity, "createrole", roleData.toString());
		
	}
	//游戏角色数据设置
	public static void setUserDataMessageTwo(String playerID, String name, String level, String zoneId, String zoneName, String bullion, String vipLv, String dCreate, String dLvUpTime){
		JSONObject roleData = setStringforJson(playerID, name, level, zoneId, zoneName, bullion, vipLv, dCreate, dLvUpTime);
		Log.e(TAG,"levelup");
		SFOnlineHelper.setData(activity, "levelup", roleData.toString());
	}
	//游戏角色数据设置
	public static void setUserDataMessageThree(String playerID, String name, String level, String zoneId, String zoneName, String bullion, String vipLv, String dCreate, String dLvUpTime){
		JSONObject roleData = setStringforJson(playerID, name, level, zoneId, zoneName, bullion, vipLv, dCreate, dLvUpTime);
		Log.e(TAG,"loginGameRole");
		SFOnlineHelper.setData(activity, "loginGameRole", roleData.toString());
	}
	/**
	 * Every field is stored as a string, and partyName is always the fixed value. With Android's
	 * org.json, a null argument removes its key, so a null field is simply missing from the JSON
	 * rather than appearing as null.
	 */
	public static JSONObject setStringforJson(String playerID, String name, String level, String zoneId, String zoneName, String bullion, String vipLv, String dCreate, String dLvUpTime){
		Log.e(TAG,"JiPlayerID"+playerID );
		Log.e(TAG,"Jname"+name );
		Log.e(TAG,"Jlevel"+level );
		Log.e(TAG,"JzoneId"+zoneId);
		Log.e(TAG,"JzoneName"+zoneName);
		Log.e(TAG,"Jbullion"+bullion );
		Log.e(TAG,"JvipLv" +vipLv);
		Log.e(TAG,"JdCreate" +dCreate );
		Log.e(TAG,"JdLvUpTime"+dLvUpTime);
		
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("roleId", playerID);
			returnJson.put("roleName", name);
			returnJson.put("roleLevel", level);
			returnJson.put("zoneId",zoneId);
			returnJson.put("zoneName", zoneName);
			returnJson.put("balance", bullion);
			returnJson.put("vip", vipLv);
			returnJson.put("partyName", "无帮派");
			returnJson.put("roleCTime", dCreate);
			returnJson.put("roleLevelMTime", dLvUpTime);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnJson;
	}
	
	//--------------------------------------JNI接口-----------------------------------------//
    public static native void yijiebuyCallback(String state, String orderNo, String failState);
    /**
     * Native entry point that yijieLogoutCallback reaches from onLogout. It and yijiebuyCallback
     * need the library that xiyou loads.
     */
    public static native void yijieLogoutCallback();
    


}
