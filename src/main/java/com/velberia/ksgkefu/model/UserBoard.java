/*
 * A user message with its category, stored in table "user_board" and exchanged as JSON. The
 * server-assigned id is the primary key with no auto-increment, so a message built locally with
 * the five-argument constructor has a null id. Replies arrive in the exposed reply list, which is
 * not a column; reply1 is the stored column and is not exposed.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "user_board")
public class UserBoard<T> implements Serializable {

	private static final long serialVersionUID = 2484185165502305113L;
	
	@Expose
	@Id
	@NoAutoIncrement
	public String id;	//服务端ID
	
	@Expose
	@Column(column="app_id")
	public String app_id = "";	//游戏ID
	
	@Expose
	@Column(column="area")
	public String area = "";	//游戏区域
	
	@Expose
	@Column(column="role")
	public String role = "";	//游戏角色ID
	
	@Expose
	@Column(column="server")
	public String server = "";//游戏服务器ID
	
	@Expose
	@Column(column="account")
	public String account = "";//账号
	
	@Expose
	@Column(column="catalog")
	public String catalog = "";//留言类型
	
	@Expose
	@Column(column="content")
	public String content = "";//内容
	
	@Expose
	@Column(column="tm")
	public Long tm = 0L;//时间
	
	@Expose
	public List<T> reply;//留言回复信息
	
	@Column(column="reply")
	public String reply1 = "";
	
	public UserBoard() {
	}
	
	public UserBoard(String appId, String account, String content,String catalog, long time){
		this.account = account;
		this.app_id = appId;
		this.catalog = catalog;
		this.content = content;
		this.tm = time;
	}
	
	/**
	 * Returns only the content; a null content prints as "null".
	 */
	public String _toString() {
		String _tostring = String.format("%s", this.content);
		return _tostring;
	}
}
