// Plain stand-in for the channel SDK's exit listener (channel SDK not available here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onSDKExit(boolean isExit);
	void onNoExiterProvide();
}
