/*
 * Lets a user pick a message category from a spinner and submit a text message under it. onCreate
 * copies account fields from userConfig, applies optional skin images, then calls loadData.
 * Online, loadData asks the server for categories; offline, it reads the local cache. The server's
 * reply reaches onServiceFinished, which runs LocalDataTask to refresh the cache off the main
 * thread, and its onPostExecute fills the static catalog list and the spinner. A spinner selection
 * maps the name back to an id through that list, and onClick checks both before showing the
 * message in lvChat and posting it.
 */
package com.velberia.ksgkefu.main;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.velberia.ksgkefu.NaviBaseActivity;
import com.velberia.ksgkefu.R;
import com.velberia.ksgkefu.dao.CatalogDao;
import com.velberia.ksgkefu.model.Catalog;
import com.velberia.ksgkefu.model.Response;
import com.velberia.ksgkefu.model.UIConfig;
import com.velberia.ksgkefu.model.UserBoard;
import com.velberia.ksgkefu.model.UserBoardReply;
import com.velberia.ksgkefu.util.ClientUtil;
import com.velberia.ksgkefu.util.DialogUtil;
import com.velberia.ksgkefu.util.MobileUtil;
import com.velberia.ksgkefu.util.ServiceHelper;
import com.velberia.ksgkefu.widget.BoardListView;
import com.velberia.ksgkefu.widget.ImageButtonEx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BoardActivity extends NaviBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private BoardListView lvChat;

	private String app_id;
	private String roleid;
	private String account;

	private ServiceHelper mServiceHelper;
	private CatalogDao mCatalogDao;

	private EditText edtContent;
	private Spinner snType;
	private ArrayAdapter<String> mCatalogAdapter = null;
	private UIConfig ui_config = null;
	private ImageButtonEx sendButton = null;
	private View board_main_layout;

	private View chatLoading;

	/**
	 * Set by onServiceFinished when the server returns an empty category list; LocalDataTask then
	 * clears the cached categories for this app instead of keeping old ones.
	 */
	private boolean bIsCatalogEmpty = false;

	private List<String> mCatalogList = new ArrayList<String>();

	private int selectedCatalogItemId = -1; // 留言类型ID
	private String selectedCatalogItemName = ""; // 留言类型中文

	/**
	 * Shared by every instance; replaced in LocalDataTask.onPostExecute and read by the name/id
	 * lookups, so a lookup before the first load finishes returns -1 or an empty name.
	 */
	public static List<Catalog> catalog = null;

	/**
	 * True once categories have been synced or the network check has failed; when true, loadData
	 * reads only the local cache.
	 */
	private boolean mSyncFinished = false;

	/**
	 * Case-insensitive linear search where the first match wins: with catalog holding {name "Bug",
	 * id 3}, "bug" gives 3. An empty name, a null list or no match gives -1, which onClick treats
	 * as no category chosen.
	 */
	private int getCatalogIdByName(String name) {
		if (catalog == null || "".equalsIgnoreCase(name)) {
			return -1;
		}
		for (int i = 0; i < catalog.size(); i++) {
			if (name.equalsIgnoreCase(catalog.get(i).name)) {
				return catalog.get(i).id;
			}
		}
		return -1;
	}

	private String getCatalogNameById(int id) {
		String ret = "";
		if (catalog == null) {
			return ret;
		}
		for (int i = 0; i < catalog.size(); i++) {
			if (id == catalog.get(i).id) {
				return catalog.get(i).name;
			}
		}
		return ret;
	}

	// 读取问题分类
	private void loadData() {
		// Before sync this fetches from the server. After sync, including when offline, it runs
		// LocalDataTask with only the app id, so the task only reads the cache.
		if (!mSyncFinished) {
			// The server reply comes back through onServiceFinished as service type BOARD_CATALOGS.
			mServiceHelper.getBoardCatalogs(ClientUtil.getUserConfig(this).app_id, ClientUtil.getUserConfig(this).app_key);
		} else {
			new LocalDataTask().execute(ClientUtil.getUserConfig(this).app_id);
		}
	}

	// 构建发送留言
	public UserBoard<UserBoardReply> makeBoardTextMessage(String catalogName, String content) {
		return new UserBoard<UserBoardReply>(this.app_id, this.account, content, catalogName, new Date().getTime());
	}

	/**
	 * Refills the spinner's backing list in place because the adapter holds this same list object;
	 * the caller must still call notifyDataSetChanged. A null list leaves the spinner empty.
	 */
	public void notifyLocalData(List<Catalog> catalog) {
		mCatalogList.clear();
		if (catalog != null)
			for (Catalog cat : catalog)
				mCatalogList.add(cat.name);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String roleName = this.account;
		Long time = new Date().getTime();

		if (id == R.id.ksgkefu_sdk_board_btnChat) {

			// Both checks are needed, because a selected name that is absent from catalog maps to
			// id -1.
			if (selectedCatalogItemId == -1 || "".equalsIgnoreCase(selectedCatalogItemName)) {
				DialogUtil.showToast(this, "留言类型必须指定");
				snType.requestFocus();
			} else {
				String content = edtContent.getText().toString();
				if (TextUtils.isEmpty(content)) {
					DialogUtil.showToast(this, "留言内容不能为空");
					edtContent.requestFocus();
				} else {
					edtContent.setText("");

					lvChat.sendChat(makeBoardTextMessage(selectedCatalogItemName, content), false);
					chatLoading.setVisibility(View.VISIBLE);
					// Sends the catalog id as a string with the local click time. The result
					// returns as service type ADD_BOARD.
					getServiceHelper().postUserBoard(ClientUtil.getUserConfig(this).app_id,
							ClientUtil.getUserConfig(this).app_key, String.valueOf(selectedCatalogItemId), content, "", "",
							roleid, roleName, time);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate---The Thread is running");
		System.out.println("onCreate---The Thread id is :" + Thread.currentThread().getId());
		setContentView(R.layout.ksgkefu_sdk_board_main);
		app_id = userConfig.app_id;
		roleid = userConfig.roleid;
		account = userConfig.account;
		ui_config = userConfig.ui_config;

		chatLoading = findViewById(R.id.ksgkefu_sdk_board_tiptext);
		addSoftInputSkip(findViewById(R.id.ksgkefu_sdk_board_btnChat)).setOnClickListener(this);
		edtContent = (EditText) findViewById(R.id.ksgkefu_sdk_board_edtContent);

		snType = (Spinner) findViewById(R.id.ksgkefu_sdk_sn_board_type);
		snType.setOnItemSelectedListener(this);
		mCatalogList.clear();
		mCatalogAdapter = new ArrayAdapter<String>(this, R.layout.ksgkefu_sdk_select, mCatalogList);
		snType.setAdapter(mCatalogAdapter);
		mCatalogAdapter.setNotifyOnChange(true);
		snType.setSelection(0);

		lvChat = (BoardListView) findViewById(R.id.ksgkefu_sdk_lv_board_chat);
		// Any failure while loading skin images is printed and ignored, leaving whatever was
		// applied before the failure.
		try {
			if (userConfig.ui_config != null) {
				sendButton = (ImageButtonEx) findViewById(R.id.ksgkefu_sdk_board_btnChat);
				Drawable[] states = new Drawable[4];
				states[0] = ClientUtil.getDrawableByFileName(getApplicationContext(), userConfig.ui_config.sendButton_normal);
				states[1] = ClientUtil.getDrawableByFileName(getApplicationContext(), userConfig.ui_config.sendButton_pressed);
				states[2] = ClientUtil.getDrawableByFileName(getApplicationContext(), userConfig.ui_config.sendButton_focused);
				states[3] = ClientUtil.getDrawableByFileName(getApplicationContext(), userConfig.ui_config.sendButton_disabled);
				
				board_main_layout = findViewById(R.id.ksgkefu_sdk_board_main_layout);
				board_main_layout.setBackgroundDrawable(ClientUtil.getDrawableByFileName(getApplicationContext(), userConfig.ui_config.background));
				sendButton.setBackground(states);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mServiceHelper = new ServiceHelper(this);
		mCatalogDao = new CatalogDao(this);

		// Offline, both this activity and lvChat are marked synced before loadData runs, so
		// categories come only from the local cache.
		if (!MobileUtil.checkNetwork(this.getApplicationContext())) {
			lvChat.mSyncFinished = true;
			mSyncFinished = true;
			DialogUtil.showToast(this, "网络不可用,请检查网络设置");
		}
		loadData();
		lvChat.loadData();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedCatalogItemName = parent.getSelectedItem().toString();
		selectedCatalogItemId = getCatalogIdByName(selectedCatalogItemName);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onServiceFinished(int serviceType, Response<?> response) {
		try {
			// Hidden for every service type, including category loads, though only the send path
			// shows it.
			chatLoading.setVisibility(View.GONE);
			// ADD_BOARD: 提交留言, BOARD_CATALOGS: 获取留言分类
			if (serviceType == ServiceHelper.ADD_BOARD) {
				if (response.code != 0) {
					DialogUtil.showToast(this, "提交留言失败,请稍后再试");
				} else {
					DialogUtil.showLongToast(this, "你的留言已提交成功");
				}
			} else if (serviceType == ServiceHelper.BOARD_CATALOGS) {
				if (response.code != 0) {
					new LocalDataTask().execute(app_id);
				} else {
					// Three outcomes: a non-zero code reads the cache unchanged; code 0 with an
					// empty list clears the cache; otherwise the new list is passed on to be
					// saved. Code 0 with null data takes the last branch.
					if (response.data != null && ((List<Catalog>) response.data).size() == 0) {
						bIsCatalogEmpty = true;
						new LocalDataTask().execute(app_id);
					} else {
						bIsCatalogEmpty = false;
						new LocalDataTask().execute(app_id, response.data);
					}
				}
			}
		} catch (Exception ex) {
			DialogUtil.showToast(this, "数据解析异常");
			ex.printStackTrace();
		}
	}

	/**
	 * Runs the cache work off the main thread. Called with one argument (the app id), it only
	 * reads. Called with two (the app id and a category list), it first replaces the cached
	 * categories for that app.
	 */
	@SuppressLint("NewApi")
	private class LocalDataTask extends AsyncTask<Object, Void, List<Catalog>> {
		@Override
		protected List<Catalog> doInBackground(Object... params) {
			String appId = params[0].toString();

			if (params.length >= 2) {
				List<Catalog> catalogs = (List<Catalog>) params[1];
				// Each category is tagged with the app id before saving, so later deletes and
				// queries by app id match these rows; the old rows are deleted first so removed
				// categories do not linger.
				if (catalogs != null) {
					for (Catalog catalog : catalogs) {
						catalog.app_id = appId;
					}
				}
				mCatalogDao.deleteCatalogsByAppId(appId);
				mCatalogDao.saveCatalogs(catalogs);
				mSyncFinished = true;
			} else {
				mSyncFinished = true;
				if (bIsCatalogEmpty)
					mCatalogDao.deleteCatalogsByAppId(appId);
			}

			return mCatalogDao.getCatalogByCondition(appId);
		}

		@Override
		protected void onPostExecute(List<Catalog> result) {
			// Runs on the main thread. The static list is set before the spinner refreshes,
			// because selecting an item looks the name up in it.
			catalog = result;
			BoardActivity.this.notifyLocalData(result);
			mCatalogAdapter.notifyDataSetChanged();
			if (result == null || result.size() == 0) {
				DialogUtil.showToast(getApplicationContext(), "获取问题分类失败");
			}
		}
	}
}
