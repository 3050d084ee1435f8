/*
 * Runs a customer-support chat screen: it shows the conversation, sends typed text and pictures,
 * and keeps a session alive by polling for answers. doChat posts a CREATE_CHAT_CHANNEL or
 * GET_ANSWER_IN_LOOP message to a handler on a background HandlerThread, which issues the request.
 * Each CREATE or ANSWER result in onServiceFinished calls doChat again to keep the cycle going.
 * Pictures from the camera or the gallery are scaled, compressed and saved to a cache path, then
 * uploaded; the returned URL is posted as an image message. The session id lives in the stored
 * UserConfig and the static savedUserConfig, while bIsConnected and try_times gate user actions
 * and retries. mHandler must be built in onCreate before the first doChat call.
 */
package com.velberia.ksgkefu.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.internal.StringMap;
import com.velberia.ksgkefu.NaviBaseActivity;
import com.velberia.ksgkefu.R;
import com.velberia.ksgkefu.config.KsgConstant;
import com.velberia.ksgkefu.model.Response;
import com.velberia.ksgkefu.model.UserConfig;
import com.velberia.ksgkefu.model.UserConversation;
import com.velberia.ksgkefu.util.ClientUtil;
import com.velberia.ksgkefu.util.DialogUtil;
import com.velberia.ksgkefu.util.EncryptUtil;
import com.velberia.ksgkefu.util.ImageUtil;
import com.velberia.ksgkefu.util.MobileUtil;
import com.velberia.ksgkefu.util.ServiceHelper;
import com.velberia.ksgkefu.util.Utility;
import com.velberia.ksgkefu.widget.ChatListView;
import com.velberia.ksgkefu.widget.ImageButtonEx;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Chat screen for the support service. Network requests run on a background HandlerThread, and
 * their results arrive in onServiceFinished by service id: CREATE opens a session, ASK sends a
 * message, ANSWER polls for answers and UPLOADIMG uploads a picture.
 */
public class LiveChatActivity extends NaviBaseActivity implements View.OnClickListener {
	private static final int MAX_TRY_TIMES = 3;
	/**
	 * Request codes for startActivityForResult. onActivityResult only gives PICK_PICTURE its own
	 * branch; any other OK result is treated as a camera shot already written to mPicturePath.
	 */
	private static final int TAKE_PICTURE = 1000;
	private static final int PICK_PICTURE = 1001;
	/**
	 * Message what values handled by mHandler on the background looper; doChat chooses between
	 * them from the stored session id.
	 */
	private static final int GET_ANSWER_IN_LOOP = 1002;
	private static final int CREATE_CHAT_CHANNEL = 1004;
	private ChatListView lvChat;// 聊天ListView
	private ImageButtonEx btnShow = null;// 显示选择面板
	private ImageButtonEx btnHide = null;// 隐藏选择面板
	private ImageButtonEx btnPickPicture = null;// 选择图片
	private ImageButtonEx btnTakePicture = null;// 拍照
	private ImageButtonEx btnSend = null;// 发送
	private EditText edtContent;// 聊天内容
	private View btnShowPanel;// 显示选择面板按钮
	private View btnHidePanel;// 隐藏选择面板按钮
	private View panelView;// 选择面板
	private View dividerView;// 分隔线
	private View chat_main_layout = null;// 聊天窗口
	private View chatLoading;// 调入进度提示
	/**
	 * Set by buildPicturePath on each camera or gallery click. The camera writes straight to it,
	 * gallery picks are re-saved to it after scaling, and every ASK result deletes it.
	 */
	private String mPicturePath;// 选择、拍照图片缓存路径
	/**
	 * Public static, so it is shared across instances. It is refreshed in doChat and in the
	 * session-expired branch, and CREATE writes the new session id into it before saving.
	 */
	public static UserConfig savedUserConfig;// 缓存UserConfig
	private TextView title;// 当前聊天窗口标题
	/**
	 * Replaced in onCreate by the intent extra, so it is null when that extra is absent.
	 */
	private ArrayList<UserConversation> mSubjectData = new ArrayList<UserConversation>();// 步骤流程中的问题缓存

	/**
	 * Delay in milliseconds before the next CREATE or poll request. It starts at 2000 and is
	 * overwritten by the server's interval value on each successful poll.
	 */
	public Long interval_time = (long) (2 * 1000);
	/**
	 * Set true when CREATE returns an id that differs from the stored one, and false when the id
	 * matches.
	 */
	public boolean bIsNewSession = true;
	/**
	 * Gates onClick and onActivityResult. It becomes true on a successful CREATE, or on the first
	 * poll that carries an answers list for a resumed session.
	 */
	public boolean bIsConnected = false;
	/**
	 * True from the end of onCreate until the first successful poll, which posts a one-time
	 * resumed-session message and clears it.
	 */
	public boolean bIsOnCreate = false;
	/**
	 * Counts consecutive failures. It is reset to 0 on success. Once it reaches MAX_TRY_TIMES,
	 * CREATE and ANSWER results only post a message and schedule nothing more.
	 */
	private int try_times = 0;// 重连次数
	/**
	 * Quitting its looper in onDestroy discards any pending delayed request, which ends the poll
	 * cycle.
	 */
	private HandlerThread handlerThread = null;// 用来实现循环取消息功能
	private Handler mHandler = null;// 循环取消息功能句柄

	@SuppressLint("NewApi")
	private String buildPicturePath() {
		File dir = getApplicationContext().getExternalCacheDir();
		String filename = String.format("%s_%d.jpg",
				EncryptUtil.md5(ClientUtil.getUserConfig(this).account, true),
				System.currentTimeMillis());
		return Utility.combinePath(dir.getAbsolutePath(), filename);
	}

	/**
	 * Blanks only the stored session id, so a later doChat would take the CREATE branch. It is
	 * used when the server reports that no agent is online.
	 */
	private void clearUserSession() {
		UserConfig cfg = ClientUtil.getUserConfig(this);
		if (cfg != null) {
			cfg.sessionId = "";
			ClientUtil.saveUserConfig(this, cfg);
		}
	}

	/**
	 * Posts content with a type of text or image; its result comes back as ServiceHelper.ASK.
	 */
	private void postAnswer(String sessionId, String contentType, String content) {
		getServiceHelper()
				.postUserAnswer(ClientUtil.getUserConfig(this).app_id,
						ClientUtil.getUserConfig(this).app_key,
						sessionId, contentType, content);
	}

	/**
	 * Posts to the background handler, so the request runs off the UI thread. It needs mHandler,
	 * which exists only once onCreate has built it. Handler returns false when the looper is
	 * already quitting.
	 */
	private Boolean sendMessage(int what, long delayMillis) {
		Message message = new Message();
		message.what = what;
		return mHandler.sendMessageDelayed(message, delayMillis);
	}

	/**
	 * Keeps exactly one of the show and hide buttons visible, and shows the panel and divider
	 * together.
	 */
	private void showPanel(boolean show) {
		if (show) {
			btnShowPanel.setVisibility(View.GONE);
			btnHidePanel.setVisibility(View.VISIBLE);
			panelView.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		} else {
			btnShowPanel.setVisibility(View.VISIBLE);
			btnHidePanel.setVisibility(View.GONE);
			panelView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Result arrives as UPLOADIMG, whose success path posts the returned URL through postAnswer.
	 */
	private void uploadPicture(String sessionId, String picturePath) {
		getServiceHelper().uploadPicture(
				ClientUtil.getUserConfig(this).app_id,
				ClientUtil.getUserConfig(this).app_key,
				sessionId,
				picturePath);
	}

	/**
	 * Drives the connect and poll loop. With an empty sessionId it opens a channel, otherwise it
	 * polls. Each CREATE or ANSWER result calls this again to schedule the next request, so the loop
	 * stops whenever a result returns without calling it.
	 */
	public void doChat(Long delayMillis) {
		// Refreshes the shared cached config. The CREATE branch writes the new session id into this
		// object and saves it.
		savedUserConfig = ClientUtil.getUserConfig(this);
		// isEmpty covers both null and "", so either one opens a new channel.
		if (TextUtils.isEmpty(savedUserConfig.sessionId)) {
			lvChat.sendChat(makeSystemTextMessage("开始连接服务器,请稍后..."), false);
			sendMessage(CREATE_CHAT_CHANNEL, delayMillis);
		} else {
			sendMessage(GET_ANSWER_IN_LOOP, delayMillis);
		}
	}

	/**
	 * The four message builders share the id "0", the current time, and the account and app_id
	 * from the config. They differ only in talker and type; the picture variant carries the image
	 * URL as content and the thumb as the last argument.
	 */
	public UserConversation makeGmTextMessage(String content) {
		return new UserConversation("0", UserConversation.TALKER_GM, ClientUtil
				.getUserConfig(this).account, content, UserConversation.TYPE_TEXT, new Date()
				.getTime(), ClientUtil.getUserConfig(this).app_id, "");
	}

	public UserConversation makePlayerPictureMessage(String image, String thumb) {
		return new UserConversation("0", UserConversation.TALKER_PLAYER, ClientUtil
				.getUserConfig(this).account, image, UserConversation.TYPE_PICTURE, new Date()
				.getTime(), ClientUtil.getUserConfig(this).app_id, thumb);
	}

	public UserConversation makePlayerTextMessage(String content) {
		return new UserConversation("0", UserConversation.TALKER_PLAYER, ClientUtil
				.getUserConfig(this).account, content, UserConversation.TYPE_TEXT, new Date()
				.getTime(), ClientUtil.getUserConfig(this).app_id, "");
	}

	public UserConversation makeSystemTextMessage(String content) {
		return new UserConversation("0", UserConversation.TALKER_SYSTEM, ClientUtil
				.getUserConfig(this).account, content, UserConversation.TYPE_TEXT, new Date()
				.getTime(), ClientUtil.getUserConfig(this).app_id, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picker and camera results are dropped silently.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		// Without a session there is nothing to upload into, so the picture is not processed.
		if (!bIsConnected) {
			DialogUtil.showToast(this, "未建立会话连接");
			return;
		}		

		// For a camera shot the source is the EXTRA_OUTPUT file; for a gallery pick it is replaced
		// by the picked file's path.
		String picturePath = mPicturePath;

		if (requestCode == PICK_PICTURE) {
			Cursor cursor = null;
			try {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Looks up the file path in the DATA column for the picked URI. A null cursor or a
				// missing column throws into the catch, which closes the cursor and shows a toast.
				cursor = this.getContentResolver().query(uri, proj,
						null, null, null);
				cursor.moveToFirst();
				picturePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
			} catch (Exception e) {
				if (cursor != null) cursor.close();
				e.printStackTrace();
				DialogUtil.showToast(this, "选取图片失败");
				return;
			}
		}

		try {
			// Scales to fit 480 by 800, compresses at quality 80 and saves over mPicturePath. For
			// a camera shot this overwrites the original capture; a gallery file is left untouched
			// and copied into the cache path.
			Bitmap bmp = ImageUtil.zoomBmp(picturePath, 480, 800);
			if (bmp == null) {
				DialogUtil.showToast(this, "图片处理失败");
				return;
			}
			Bitmap bmpCompressed = ImageUtil.compressBmp(bmp, 80);
			if (!ImageUtil.saveBmp(bmpCompressed, mPicturePath)) {
				DialogUtil.showToast(this, "图片处理失败");
				return;
			}
		} catch (Exception e) {
			DialogUtil.showToast(this, "图片处理失败");
			return;
		}

		// Stays visible until onServiceFinished hides it for the upload result.
		chatLoading.setVisibility(View.VISIBLE);
		uploadPicture(ClientUtil.getUserConfig(this).getSessionId(),
				mPicturePath);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		try {
			// The gate covers every button, including the panel toggles.
			if (!bIsConnected) {
				DialogUtil.showToast(this, "未建立会话连接");
				return;
			}
			int id = v.getId();			
			if (id == R.id.ksgkefu_sdk_btnShow) {
				showPanel(true);
			} else if (id == R.id.ksgkefu_sdk_btnHide) {
				showPanel(false);
			} else if (id == R.id.ksgkefu_sdk_btnCamera) {
				showPanel(false);

				// 启动摄像头拍照
				if (!MobileUtil.isSDCardWriteable()) {
					DialogUtil.showToast(this,
							"SD卡不可用，拍照功能将不能正常使用。");
					return;
				}

				mPicturePath = buildPicturePath();

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full image to this file, and onActivityResult reads it
				// back from mPicturePath.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(mPicturePath)));
				startActivityForResult(intent, TAKE_PICTURE);
			} else if (id == R.id.ksgkefu_sdk_btnPicture) {
				showPanel(false);

				// Path that the scaled copy of the picked image is saved to.
				mPicturePath = buildPicturePath();

				// 进入手机相册选取照片
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PICTURE);
			} else if (id == R.id.ksgkefu_sdk_btnChat) {
				// 发送聊天内容
				String content = edtContent.getText().toString();

				if (TextUtils.isEmpty(content)) {
					DialogUtil.showToast(this, "聊天内容不能为空。");
					edtContent.requestFocus();
					return;
				}

				// The text is cleared and echoed locally before posting. The ASK result only
				// reports a failure.
				edtContent.setText("");
				lvChat.sendChat(makePlayerTextMessage(content), false);

				chatLoading.setVisibility(View.VISIBLE);

				// Uses the session id currently saved in the config, which CREATE stores on
				// success.
				postAnswer(ClientUtil.getUserConfig(this).sessionId, "text", content);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtil.showToast(this, "系统错误");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("onCreate---The Thread is running");
		System.out.println("onCreate---The Thread id is :"+Thread.currentThread().getId());
		setContentView(R.layout.ksgkefu_sdk_chat_main);
		// 获取步骤流程中点击的问题
		mSubjectData = (ArrayList<UserConversation>) getIntent()
				.getSerializableExtra(KsgConstant.EXTRA_SUBJECT_DATA);
		
		title = (TextView) findViewById(R.id.ksgkefu_sdk_tvNumber);
		if (mSubjectData != null && mSubjectData.size() > 0) {
			title.setText("【" + mSubjectData.get(0).sender.toString()
					+ "】正在为您服务");
		}

		// 注册按钮事件
		btnShowPanel = addSoftInputSkip(findViewById(R.id.ksgkefu_sdk_btnShow));
		btnHidePanel = addSoftInputSkip(findViewById(R.id.ksgkefu_sdk_btnHide));
		panelView = findViewById(R.id.ksgkefu_sdk_panelView);
		dividerView = findViewById(R.id.ksgkefu_sdk_divider);
		chatLoading = findViewById(R.id.ksgkefu_sdk_chatLoading);

		btnShowPanel.setOnClickListener(this);
		btnHidePanel.setOnClickListener(this);

		addSoftInputSkip(findViewById(R.id.ksgkefu_sdk_btnChat)).setOnClickListener(
				this);
		addSoftInputSkip(findViewById(R.id.ksgkefu_sdk_btnPicture)).setOnClickListener(
				this);
		addSoftInputSkip(findViewById(R.id.ksgkefu_sdk_btnCamera)).setOnClickListener(this);

		edtContent = (EditText) findViewById(R.id.ksgkefu_sdk_edtContent);
		// Typing any character hides the picture panel.
		edtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					showPanel(false);
				}
			}
		});

		lvChat = (ChatListView) findViewById(R.id.ksgkefu_sdk_lvChat);

		// 自定义按钮风格
		try {
			// Skinning runs only when ui_config is present. Any exception here is printed and
			// leaves the default look.
			if (userConfig.ui_config != null) {
				btnHide = (ImageButtonEx) findViewById(R.id.ksgkefu_sdk_btnHide);
				btnShow = (ImageButtonEx) findViewById(R.id.ksgkefu_sdk_btnShow);
				btnTakePicture = (ImageButtonEx) findViewById(R.id.ksgkefu_sdk_btnCamera);
				btnPickPicture = (ImageButtonEx) findViewById(R.id.ksgkefu_sdk_btnPicture);
				btnSend = (ImageButtonEx) findViewById(R.id.ksgkefu_sdk_btnChat);
				chat_main_layout = findViewById(R.id.ksgkefu_sdk_chat_main_layout);

				chat_main_layout.setBackgroundDrawable(ClientUtil
						.getDrawableByFileName(getApplicationContext(),
								userConfig.ui_config.background));

				// 显示面板
				btnHide.setBackground(new Drawable[] {
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.selectButton_normal),
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.selectButton_pressed),
						null, null });

				btnShow.setBackground(new Drawable[] {
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.selectButton_normal),
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.selectButton_pressed),
						null, null });
				btnSend.setBackground(new Drawable[] {
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.sendButton_normal),
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.sendButton_pressed),
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.sendButton_focused),
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.sendButton_disabled)
						});

				// 选择面板
				btnPickPicture.setBackground(new Drawable[] {
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.pickPicture_normal),
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.pickPicture_pressed),
						null, null });
				btnTakePicture.setBackground(new Drawable[] {
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.takePicture_normal),
						ClientUtil.getDrawableByFileName(
								getApplicationContext(),
								userConfig.ui_config.takePicture_pressed),
						null, null });

				// 聊天内容
				lvChat.systemHeadPhotoDrawable = ClientUtil
						.getDrawableByFileName(getApplicationContext(),
								userConfig.ui_config.systemMsgPicture);
				lvChat.serviceHeadDrawable = ClientUtil
						.getDrawableByFileName(getApplicationContext(),
								userConfig.ui_config.servicerHead);
				lvChat.userHeadDrawable = ClientUtil
						.getDrawableByFileName(getApplicationContext(),
								userConfig.ui_config.userHead);

				// 聊天对话框
				lvChat.leftTalkBackgroundDrawable = ClientUtil
						.getDrawableByFileName(getApplicationContext(),
								userConfig.ui_config.leftTalkBackground);
				lvChat.rightTalkBackgroundDrawable = ClientUtil
						.getDrawableByFileName(getApplicationContext(),
								userConfig.ui_config.rightTalkBackground);
				lvChat.systemTalkBackgroundDrawable = ClientUtil
						.getDrawableByFileName(getApplicationContext(),
								userConfig.ui_config.systemTalkBackground);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 发送点击的问题
		if (mSubjectData != null && mSubjectData.size() > 0) {
			for (int i = 0; i < mSubjectData.size(); i++) {
				lvChat.sendChat(mSubjectData.get(i), false);
			}
		}
		
		// The thread must be started before getLooper is called for the handler below.
		handlerThread = new HandlerThread("htKsgKefu");
		handlerThread.start();
		
		//实现消息处理  
	    mHandler = new Handler(handlerThread.getLooper()) {  
	        @Override  
	        public void handleMessage(Message msg) {  
	  
	            switch (msg.what) {  
	            case GET_ANSWER_IN_LOOP:  
	                //发出HTTP请求  
	            	getServiceHelper().getAnswers(
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).app_id,
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).app_key,
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).sessionId);  

	                break;  
	            case CREATE_CHAT_CHANNEL:  
	                //发出HTTP请求
	            	getServiceHelper().createChatChannel(
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).app_id,
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).app_key,
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).server,
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).zone,
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).account,
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).roleid,
	    					ClientUtil.getUserConfig(
	    							getApplicationContext()).rolename, ClientUtil
	    							.getUserConfig(
	    									getApplicationContext()).level, 0);  
	  
	                break;  
	            default:  
	                break;  
	            
	            }  
	            System.out.println("handleMessage---The Thread is running");
	    		System.out.println("handleMessage---The Thread id is :"+Thread.currentThread().getId());
	            super.handleMessage(msg);  
	        }  
	    };
		
		// Set before the first doChat, so the first successful poll can post the resumed-session
		// message.
		bIsOnCreate = true;		
		
		// With no network, no request is scheduled and the cycle never starts on this screen.
		if (!MobileUtil.checkNetwork(getApplicationContext())) {
			lvChat.mSyncFinished = true;
			DialogUtil.showToast(this, "网络不可用,请检查网络设置");
		} else {
			doChat((long) 0);
		}	
			
		lvChat.loadData();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		try{
			if(handlerThread != null){
				handlerThread.quit();
			}			
		}
		catch(Exception e){
			
		}
		
		super.onDestroy();
	}

	@Override
	public void onServiceFinished(int serviceId, Response<?> response) {
		try {
			// Every result hides the loading indicator first, whichever request it belongs to.
			chatLoading.setVisibility(View.GONE);
			if (serviceId == ServiceHelper.CREATE) {// 建立会话
				// The retry limit is checked before the response is read, so the cycle stops
				// without scheduling another request.
				if (try_times >= MAX_TRY_TIMES){
					lvChat.sendChat(makeSystemTextMessage("超过了最大重连次数,请退出稍后再试"), false);
					return;
				}
				if (response.code == 0) {
					// Gson delivers the JSON object as a StringMap; sessid holds the new session
					// id.
					StringMap data = (StringMap) response.data;
					String session_id = (String) data.get("sessid");
					if (TextUtils.isEmpty(session_id)) {
						lvChat.sendChat(makeSystemTextMessage("获取会话ID失败,稍后自动重试"), false);
						try_times++;
						doChat(interval_time);
						return;
					} else {
						// A differing id is saved and treated as a new session; an identical id is
						// greeted as a return.
						if (!ClientUtil.getUserConfig(this).sessionId.equals(session_id)) {
							savedUserConfig.setSessionId(session_id);
							ClientUtil.saveUserConfig(this, savedUserConfig);
							bIsNewSession = true;
							lvChat.sendChat(makeSystemTextMessage("服务器连接成功"), false);
						}
						else {
							bIsNewSession = false;
							lvChat.sendChat(makeSystemTextMessage("欢迎回来"), false);
						}
						// The id is now saved, so this doChat schedules the first poll after
						// interval_time.
						doChat(interval_time);
						bIsConnected = true;
						title.setText("欢迎使用在线客服");
						try_times = 0;
					}

				} else {
					// Any non-zero code counts as a failure and retries CREATE.
					lvChat.sendChat(makeSystemTextMessage("连接服务器失败,稍后自动重试"), false);
					try_times++;
					doChat(interval_time);
				}
			} else if (serviceId == ServiceHelper.ASK) {// 发送消息
				// Runs for every ASK result, text or image, and deletes the cached picture file
				// each time.
				Utility.delFile(mPicturePath);

				if (response.code != 0) {
					lvChat.sendChat(makeSystemTextMessage("发送消息失败,请稍后重试!"), false);
				}
			} else if (serviceId == ServiceHelper.ANSWER) {// 循环获取消息
				if (try_times >= MAX_TRY_TIMES) {
					lvChat.sendChat(makeSystemTextMessage("超过了最大重连次数,请退出稍后再试"), false);
					return;
				}
				// No agent online: the session is cleared and counted as a failure, and nothing is
				// rescheduled, so polling stops here.
				if (response.code == -3) {
					clearUserSession();
					try_times++;
					lvChat.sendChat(makeSystemTextMessage("当前没有客服在线,请稍后再使用本功能"), false);
					return;
				}
				else if (response.code == -2) {
					try_times++;
					lvChat.sendChat(makeSystemTextMessage("当前会话已失效,正在重新建立会话.."), false);
					savedUserConfig = ClientUtil.getUserConfig(this);
					if (savedUserConfig != null) {
						savedUserConfig.sessionId = "";
						ClientUtil.saveUserConfig(this, savedUserConfig);
					}					
					doChat(interval_time);
					return;		
				} 
				else if (response.code == 0) {
					StringMap data = (StringMap) response.data;
					if (!data.isEmpty()){
						// Gson parses numbers as doubles. For example, 3000.0 becomes 3000 and the
						// next poll waits 3000 ms. obj is only read when the key exists.
						Object obj = data.get("interval");
						if (data.containsKey("interval")){
							double valueDouble = Double.parseDouble(obj.toString());
							interval_time = (long) (int) valueDouble;
						}
						
						// Each answer's content is shown as a service-agent text message, in array
						// order.
						if (data.containsKey("answers")) {
							ArrayList<?> array = (ArrayList<?>) data
									.get("answers");
							Object[] objAllAns = array.toArray();
							for (int i = 0; i < objAllAns.length; i++) {
								StringMap a = (StringMap) objAllAns[i];
								String content = a.get("content").toString();
								lvChat.sendChat(
										makeGmTextMessage(content), false);
							}
							// A resumed session skips CREATE, so the first poll that carries answers
							// is where it is marked connected.
							if (!bIsConnected) {
								bIsConnected = true;
							}
							
							if (objAllAns.length > 0) {
								title.setText(String
										.format("【%s】正在为您服务", "在线客服"));
							}
						}
					}
					if (bIsOnCreate) {
						lvChat.sendChat(makeSystemTextMessage("欢迎回来,你目前正处于会话中"), false);
						bIsOnCreate = false;
					}
					// A successful poll clears the failure count and schedules the next poll.
					try_times = 0;
					doChat(interval_time);   
				}
				else {
					// Any other code counts as a failure and polls again.
					lvChat.sendChat(makeSystemTextMessage("对不起,服务器应答消息错误"), false);
					try_times++;
					doChat(interval_time);
				}
			} else if (serviceId == ServiceHelper.UPLOADIMG) {// 上传图片
				if (response.code != 0) {
					lvChat.sendChat(makeSystemTextMessage("上传图片失败,请稍后重试!"),
							false);
				} else {// 发送图片
					if (response.code == 0) {
						StringMap data = (StringMap) response.data;
						if (!data.isEmpty()) {
							if (data.containsKey("image")) {
								String image = String.valueOf(data.get("image"));
								// When the server returns no thumb, the full image URL doubles as
								// the thumbnail.
								String thumb = data.containsKey("thumb") ? String
										.valueOf(data.get("thumb")) : null;
								if (thumb == null) {
									thumb = image;
								}

								edtContent.setText("");

								// With debug meta-data set to 1, the image host is rewritten only
								// for local display; postAnswer below still sends the original
								// image URL.
								if ("1".equals(ClientUtil
										.getMetaData(
												getApplicationContext(),
												"KSGKEFU_APP_DEBUG"))) {
									// 测试环境，转换到本地服务器地址，便于测试。
									String localImage = image
											.replaceAll(
													"http://203.0.113.10:8090",
													"http://192.168.4.230:8080");
									lvChat.sendChat(makePlayerPictureMessage(localImage, thumb), false);
								} else {
									lvChat.sendChat(makePlayerPictureMessage(image, thumb), false);
								}

								// Shown again until the ASK result for the image message arrives.
								chatLoading.setVisibility(View.VISIBLE);

								postAnswer(ClientUtil.getUserConfig(this).sessionId,
										"image", image);
							}
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			lvChat.sendChat(makeSystemTextMessage("数据解析异常"), false);
		}
	}	
}
