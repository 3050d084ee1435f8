// Plain stand-in for the channel SDK's billing listener (billing service not available here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onSuccess(String orderNo);
	void onFailed(String message);
	void onOderNo(String orderNo);
}
