// Plain stand-in for the channel SDK's signed-in user (sign-in service not available here).
package com.snowfish.cn.ganga.helper;

public class SFOnlineUser {
	private final String productCode, channelId, channelUserId, token;

	public SFOnlineUser(String productCode, String channelId, String channelUserId, String token) {
		this.productCode = productCode;
		this.channelId = channelId;
		this.channelUserId = channelUserId;
		this.token = token;
	}

	public String getProductCode() { return productCode; }
	public String getChannelId() { return channelId; }
	public String getChannelUserId() { return channelUserId; }
	public String getToken() { return token; }

	@Override
	public String toString() {
		return "SFOnlineUser[" + productCode + "," + channelId + "," + channelUserId + "]";
	}
}
