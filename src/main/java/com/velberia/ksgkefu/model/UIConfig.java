/*
 * File names of skin images for the chat and message screens, resolved by
 * ClientUtil.getDrawableByFileName. Each defaults to the empty string. BoardActivity reads the
 * four send-button names and background.
 */
package com.velberia.ksgkefu.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UIConfig implements Serializable{
	
	private static final long serialVersionUID = 6530806864064480775L;
	
	//聊天界面的发送按钮
	@Expose
	public String sendButton_normal = "";
	
	/**
	 * BoardActivity passes the send-button images to the button as a four-element array in the
	 * order normal, pressed, focused, disabled.
	 */
	@Expose
	public String sendButton_pressed = "";
	
	@Expose
	public String sendButton_focused = "";
	
	@Expose
	public String sendButton_disabled = "";
	
	//对话框中的选择按钮
	@Expose
	public String selectButton_normal = "";
	
	@Expose
	public String selectButton_pressed = "";

	//选择图片按钮
	@Expose
	public String pickPicture_normal = "";

	@Expose
	public String pickPicture_pressed = "";
	
	//拍摄按钮
	@Expose
	public String takePicture_normal = "";

	@Expose
	public String takePicture_pressed = "";
	
	//对话框做选中效果的背景
	@Expose
	public String selectBackground = "";
	
	//back按钮
	@Expose
	public String backButton_normal = "";
	
	@Expose
	public String backButton_pressed = "";
	
	//banner
	@Expose
	public String banner = "";
	
	//左侧对话框的背景
	@Expose
	public String leftTalkBackground = "";
	
	//右侧对话框的背景
	@Expose
	public String rightTalkBackground = "";
	
	//系统对话背景
	@Expose
	public String systemTalkBackground = "";
	
	//系统对话框的图片
	@Expose
	public String systemMsgPicture = "";
	
	//客服头像
	@Expose
	public String servicerHead = "";
	
	//用户头像
	@Expose
	public String userHead = "";
	
	//整体背景图
	@Expose
	public String background = "";

}
