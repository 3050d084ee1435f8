/*
 * One chat message, stored in table "user_conversation" and exchanged as JSON. _id is the local
 * primary key and has no @Expose, while id holds the server's message id. app_id is also not
 * exposed. The constants below give the strings stored in type and sender.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "user_conversation")
public class UserConversation implements Serializable {
	
    /**
     * These are the stored strings themselves; for example, a picture message has type "image",
     * not "picture".
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PICTURE = "image";
    public static final String TALKER_PLAYER = "user";
    public static final String TALKER_GM = "ksg";
    public static final String TALKER_SYSTEM = "system";

    private static final long serialVersionUID = 8514744368779445613L;

	@Id
	public Integer _id;
	
	/**
	 * 消息服务端ID
	 */
	@Expose
	@Column
	public String id = "";
	
	/**
	 * 玩家区域
	 */
	@Expose
	@Column(column="zone")
	public String zone = "";
	
	/**
	 * 玩家ID
	 */
	@Expose
	@Column(column="roleid")
	public String roleid = "";
	
	/**
	 * 玩家昵称
	 */
	@Expose
	@Column(column="rolename")
	public String rolename = "";

	/**
	 * 玩家区服
	 */
	@Expose
	@Column(column="server")
	public String server = "";
	
	/**
	 * 账号
	 */
	@Expose
	@Column(column="account")
	public String account = "";
	
	/**
	 * 发送人,分为玩家和客服两类:user、ksg
	 */
	@Expose
	@Column(column="sender")
	public String sender = "";

	/**
	 * 内容分类.分为文字和图片两类:text、image
	 */
	@Expose
	@Column(column="type")
	public String type = "";
	
	/**
	 * 对话文字内容
	 */
	@Expose
	@Column(column="content")
	public String content = "";
	
	/**
	 * 消息发送时间(服务端)
	 */
	@Expose
	@Column(column="msg_tm")
	public Long msg_tm = 0L;
	
	/**
	 * 用户游戏id
	 */
	@Expose
	@Column(column="user")
	public String user = "";
	
	/**
	 * 游戏app_id
	 */
	@Column(column="app_id")
	public String app_id = "";
	
	/**
	 * 图片下载的URL
	 */
	@Expose
	@Column(column="thumb")
	public String thumb = "";

	public UserConversation() {
	}

	/**
	 * Sets only the server id, sender, account, content, type, time, app id and thumbnail URL.
	 * zone, roleid, rolename, server and user keep their empty defaults, and _id stays null. Note
	 * that content comes before msgType in the parameter list.
	 */
	public UserConversation(String id, String sender, String account, String content, String msgType, long tm, String app_id, String thumb_url) {
		this.id = id;
		this.sender = sender;
		this.account = account;
		this.type = msgType;
		this.content = content;
		this.msg_tm = tm;
		this.app_id = app_id;
		this.thumb = thumb_url;
	}
}
