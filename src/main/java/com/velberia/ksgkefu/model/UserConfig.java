/*
 * Per-user settings for the customer-service screens: app credentials, account and role details,
 * session id and an optional skin config. Unlike the other instance fields, app_id and ui_config
 * carry no @Expose.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public final class UserConfig implements Cloneable, Serializable {

	private static final long serialVersionUID = -1102451575020674538L;

	public String app_id = "";

	@Expose
	public String app_key = "";

	@Expose
	public String account = "";

	@Expose
	public String roleid = "";

	/**
	 * 游戏角色的昵称
	 */
	@Expose
	public String rolename = "";

	@Expose
	public String zone = "";

	@Expose
	public String server = "";

	@Expose
	public String level = "";

	/**
	 * 从服务端获取到的session_id
	 */
	@Expose
	public String sessionId = "";

	/**
	 * 反馈类型
	 */
	@Expose
	public int act_type = 0;
	
	public UIConfig ui_config = null;

	/**
	 * Null fields print as empty, and app_key is printed under the label userKey.
	 */
	public String _toString() {
		String _tostring = String.format("account=%s,roleid=%s,userKey=%s,sessionId=%s", account == null ? "" : account, roleid == null ? "" : roleid,
				app_key == null ? "" : app_key, sessionId == null ? "" : sessionId);
		return _tostring;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
