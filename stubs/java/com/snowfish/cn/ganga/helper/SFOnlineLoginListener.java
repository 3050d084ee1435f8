// Plain stand-in for the channel SDK's sign-in listener (sign-in service not available here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
	void onLoginSuccess(SFOnlineUser user, Object arg);
	void onLoginFailed(String error, Object arg);
	void onLogout(Object arg);
}
