/*
 * Shows a paged chat history as a list that grows upward. Pulling the header down past its
 * measured height calls loadData(), which asks ServiceHelper for a server page while the sync is
 * open, or reads the local store once the sync is finished. onServiceFinished() hands the server
 * page, or nothing, to LocalDataTask, which saves records through UserConversationDao, reads one
 * local page on a worker thread and prepends it through the adapter. The adapter picks a row
 * layout by sender, shows text or a loaded picture, and on a picture click opens a preview of all
 * pictures. sendChat() appends a new message at the bottom.
 */
package com.velberia.ksgkefu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.velberia.ksgkefu.R;
import com.velberia.ksgkefu.dao.UserConversationDao;
import com.velberia.ksgkefu.model.Page;
import com.velberia.ksgkefu.model.Response;
import com.velberia.ksgkefu.model.UserConversation;
import com.velberia.ksgkefu.util.CalendarUtil;
import com.velberia.ksgkefu.util.ClientUtil;
import com.velberia.ksgkefu.util.ImageUtil;
import com.velberia.ksgkefu.util.ServiceHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class ChatListView extends ListView implements ServiceHelper.ServiceHelperListener {

	/**
	 * Runs the save-then-read step off the UI thread. Its params are, in order, app id, account,
	 * role id, page number and an optional server Page, as built by loadData() and
	 * onServiceFinished().
	 */
	@SuppressLint("NewApi")
	private class LocalDataTask extends AsyncTask<Object, Void, List<UserConversation>> {

		@Override
		protected List<UserConversation> doInBackground(Object... params) {
			String appId = params[0].toString();
			String account = params[1].toString();
			String roleid = params[2].toString();
			// The page arrives boxed as an Integer, so this cast unboxes it; every caller passes
			// mCurrPage here.
			int page = (int) params[3];

			// With a fifth parameter, the server records are saved locally before reading. Without
			// one, only the local store is read and the sync is marked finished; a null one (a failed
			// request) reads the local store and leaves the sync open.
			if (params.length >= 5 && params[4] != null) {
				Page<UserConversation> result = (Page<UserConversation>) params[4];
				List<UserConversation> ucList = result.records;
				if (ucList.size() > 0) {
					for (int i = 0; i < ucList.size(); i++) {
						// Each record gets the configured app id so that the local query below,
						// which filters by app id, account and role id from the same config, finds
						// it.
						ucList.get(i).app_id = ClientUtil.getUserConfig(getContext()).app_id;
						// 服务台回复时间10位，是时间戳1450332814，换算成13位
						if (ucList.get(i).msg_tm.toString().length() == 10) {
							ucList.get(i).msg_tm = ucList.get(i).msg_tm * 1000;
						}
						// 打开大图使用
						if (ucList.get(i).type.equalsIgnoreCase(UserConversation.TYPE_PICTURE) && TextUtils.isEmpty(ucList.get(i).thumb)) {
							// Filling thumb from content gives getView() a display URL for the
							// saved picture without a separate thumbnail.
							ucList.get(i).thumb = ucList.get(i).content;
						}

					}
				}
				// Records are saved before the count check below, so the fetched page counts
				// toward the total. The total comes only from page 1. For example, a total of 12
				// with 5 rows per page finishes the sync after page 3, when 12 rows are stored
				// locally.
				mUserConversationDao.saveUserConversations(result.records);
				// 总记录数页
				mRecordCount = page == 1 ? result.total : mRecordCount;
				// 本地记录数达到总记录数时同步完成
				if (mUserConversationDao.getCountUserConversationsByCondition(appId, account, roleid) >= mRecordCount)
					mSyncFinished = true;
			} else if (params.length < 5) mSyncFinished = true;

			// The same local query runs on every path. After a failed request or a finished sync,
			// the list still fills from rows saved earlier.
			return mUserConversationDao.getUserConversationsByCondition(appId, account, roleid, PAGE_SIZE, page);
		}

		/**
		 * Runs on the UI thread. A non-empty page is prepended and mCurrPage advances so the next
		 * pull asks for the following page. Selecting position result.size(), where the header
		 * takes position 0, keeps the view near the join of the new and old rows instead of
		 * jumping to the top. An empty page removes the header, which stops onTouchEvent() from
		 * handling further pulls.
		 */
		@Override
		protected void onPostExecute(List<UserConversation> result) {
			// 有数据时加入列表顶部，否则移除头部
			if (result != null && result.size() != 0) {
				mAdapter.setData(result);
				mCurrPage++;
				setSelection(result.size());
				smoothScrollBy(200, 0);
				stopRefresh();
			} else removeHeaderView(mHeaderView);

		}
	}

	/**
	 * Holds the rows in display order, top first. History pages are prepended and sent messages
	 * appended through the two setData overloads.
	 */
	private class ChatListAdapter extends BaseAdapter implements View.OnClickListener {

		private LayoutInflater _inflater;
		private Context _context;
		private List<UserConversation> _dataList;

		/**
		 * Shared by every picture load. Each callback casts the ImageView background to
		 * AnimationDrawable to start or stop the loading animation, so the picture layouts must
		 * give it one.
		 */
		private BitmapLoadCallBack<ImageView> _callBack;

		public ChatListAdapter(Context context) {
			_context = context;
			_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_dataList = new ArrayList<UserConversation>();
			_callBack = new BitmapLoadCallBack<ImageView>() {

				// Clicks are enabled only after a successful load, because onPreLoad clears them,
				// so only loaded pictures open the preview. While mToBottom still holds (no touch
				// yet), selecting the last position keeps the bottom in view after the picture
				// changes the row height.
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
						BitmapDisplayConfig config, BitmapLoadFrom from) {
					((AnimationDrawable) container.getBackground()).stop();
					container.setImageBitmap(ImageUtil.toRoundCorner(bitmap, 8));
					container.setOnClickListener(ChatListAdapter.this);
					// 图片加载完毕后重新滚动到底部
					if (mToBottom) setSelection(mAdapter.getCount());
				}

				// Shows the drawable the loader passes and leaves the listener cleared by
				// onPreLoad, so a failed picture does not open the preview.
				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					((AnimationDrawable) container.getBackground()).stop();
					container.setImageDrawable(drawable);
				}

				// Clears any click listener a reused view carries from an earlier picture before
				// the new load starts.
				@Override
				public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
					container.setOnClickListener(null);
					((AnimationDrawable) container.getBackground()).start();
					super.onPreLoad(container, uri, config);
				}
			};
		}

		@Override
		public int getCount() {
			return _dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return _dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Records which layout was inflated (1 service, 2 player, 3 system); the text color
			// below depends on it.
			int receiveViewType = 0;
			UserConversation conversation = _dataList.get(position);
			String sender = conversation.sender;

			if (convertView == null || convertView.getTag() != conversation.sender) {
				if (sender.equalsIgnoreCase(UserConversation.TALKER_GM)) {
					convertView = _inflater.inflate(R.layout.ksgkefu_sdk_chat_item_in, null);
					receiveViewType = 1;
					// The head and bubble drawables come from this view's public fields. They
					// apply only when the user config has ui_config and the drawable is non-null;
					// otherwise the layout's own resources stay.
					if (ClientUtil.getUserConfig(getContext()).ui_config != null) {
						if (serviceHeadDrawable != null) {
							servicerHead = (ImageView) convertView.findViewById(R.id.ksgkefu_sdk_imgPhoto);
							servicerHead.setImageDrawable(serviceHeadDrawable);
						}
						if (leftTalkBackgroundDrawable != null) {
							leftTalkBackground = (LinearLayout) convertView.findViewById(R.id.ksgkefu_sdk_left_chat_bg);
							leftTalkBackground.setBackgroundDrawable(leftTalkBackgroundDrawable);
						}
					}
				} else if (sender.equalsIgnoreCase(UserConversation.TALKER_PLAYER)) {
					convertView = _inflater.inflate(R.layout.ksgkefu_sdk_chat_item_out, null);
					receiveViewType = 2;
					if (ClientUtil.getUserConfig(getContext()).ui_config != null) {
						if (userHeadDrawable != null) {
							userHead = (ImageView) convertView.findViewById(R.id.ksgkefu_sdk_imgPhoto);
							userHead.setImageDrawable(userHeadDrawable);
						}
						if (rightTalkBackgroundDrawable != null) {
							rightTalkBackground = (LinearLayout) convertView.findViewById(R.id.ksgkefu_sdk_right_chat_bg);
							rightTalkBackground.setBackgroundDrawable(rightTalkBackgroundDrawable);
						}
					}
				} else if (sender.equalsIgnoreCase(UserConversation.TALKER_SYSTEM)) {
					convertView = _inflater.inflate(R.layout.ksgkefu_sdk_system_item_in, null);
					receiveViewType = 3;
					if (ClientUtil.getUserConfig(getContext()).ui_config != null) {
						if (systemHeadPhotoDrawable != null) {
							systemHeadPhoto = (ImageView) convertView.findViewById(R.id.ksgkefu_sdk_imgPhoto);
							systemHeadPhoto.setImageDrawable(systemHeadPhotoDrawable);
						}
						if (systemTalkBackgroundDrawable != null) {
							systemTalkBackground = (LinearLayout) convertView.findViewById(R.id.ksgkefu_sdk_system_chat_bg);
							systemTalkBackground.setBackgroundDrawable(systemTalkBackgroundDrawable);
						}
					}
				}
			}
			TextView content = (TextView) convertView.findViewById(R.id.ksgkefu_sdk_tvContent);
			if (receiveViewType == 1) {
				content.setTextColor(Color.RED);
				// 系统消息文字样式
			} else if (receiveViewType == 3) {
				content.setTextColor(Color.GRAY);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.ksgkefu_sdk_imgPicture);
			String msg = conversation.content;
			// The tag starts as the content and is replaced below by the URL actually loaded.
			// onClick() compares against this tag to find which picture was clicked.
			img.setTag(msg);
			if (conversation.type.equalsIgnoreCase(UserConversation.TYPE_TEXT)) {
				img.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				content.setText(msg);
			} else if (conversation.type.equalsIgnoreCase(UserConversation.TYPE_PICTURE)) {
				String imagePath = conversation.thumb;
				// A picture without a thumb falls back to its content URL, the same choice
				// onClick() makes for its shown URL.
				if (TextUtils.isEmpty(imagePath)) {
					imagePath = conversation.content;
				}

				img.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				// 判断KSGKEFU_APP_DEBUG
				if ("1".equals(ClientUtil.getMetaData(_context, "KSGKEFU_APP_DEBUG"))) {
					String url = imagePath.replaceAll("http://203.0.113.10:8090", "http://192.168.4.230:8080");
					mBitmapUtils.display(img, url, _callBack);
					img.setTag(url);
				} else {
					mBitmapUtils.display(img, imagePath, _callBack);
					img.setTag(imagePath);
				}
			}
			TextView date = (TextView) convertView.findViewById(R.id.ksgkefu_sdk_tvTime);

			// msg_tm is expected in milliseconds, which is why LocalDataTask scales 10-digit
			// server values by 1000. It is turned into a date and formatted with the same pattern.
			String dateString = CalendarUtil.formatDate(
					CalendarUtil.timeStamp2Date(conversation.msg_tm, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
			date.setText(dateString);
			return convertView;
		}

		/**
		 * Builds a full-size URL list from every picture row in list order and opens the preview
		 * at the clicked picture. For rows [text, picture A, picture B] with B clicked, imageUrls
		 * is [A, B] and defaultPage is 1; clicking A gives 0.
		 */
		@Override
		public void onClick(View view) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			int defaultPage = 1;
			for (UserConversation conversation : _dataList) {
				if (conversation.type.equalsIgnoreCase(UserConversation.TYPE_PICTURE)) {
					String url = conversation.content;
					// The tag holds the URL the row displays: its thumb, or its content without one.
					String shown = TextUtils.isEmpty(conversation.thumb) ? url : conversation.thumb;
					// 调试时替换成测试环境图片地址
					if ("1".equals(ClientUtil.getMetaData(_context, "KSGKEFU_APP_DEBUG"))) {
						url = conversation.content.replaceAll("http://203.0.113.10:8090", "http://192.168.4.230:8080");
						shown = shown.replaceAll("http://203.0.113.10:8090", "http://192.168.4.230:8080");
					}

					imageUrls.add(url);
					// defaultPage is the zero-based index of the clicked image, found by the URL its row
					// displays. It stays 1 when no row displays the tag.
					if (shown.equals(view.getTag())) defaultPage = imageUrls.size() - 1;
				}
			}
			Intent intent = new Intent(_context, ImagePreviewActivity.class);
			intent.putExtra(ImagePreviewActivity.EXTRA_DEFAULT_PAGE, defaultPage);
			intent.putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGE_URLS, imageUrls);
			_context.startActivity(intent);
		}

		/**
		 * Appends one row at the bottom; sendChat() uses this overload.
		 */
		public void setData(UserConversation item) {
			_dataList.add(item);

			notifyDataSetChanged();
		}

		/**
		 * Inserting each item at index 0 reverses the page. For [a, b, c], the list begins c, b,
		 * a, followed by the rows already shown.
		 */
		public void setData(List<UserConversation> itemList) {
			if (itemList != null) {
				// 逐条插入到列表最前面
				for (UserConversation info : itemList) {
					_dataList.add(0, info);
				}
				notifyDataSetChanged();
			} else {

				_dataList.clear();
			}
		}

	}

	/**
	 * Rows per page for both the server request and the local query, so page numbers mean the same
	 * rows in both.
	 */
	private static final int PAGE_SIZE = 5;// 每页5条数据
	/**
	 * Finger movement is scaled by this before the header grows: a 100-pixel drag grows it by 70.
	 */
	private static final float OFFSET_Y = 0.7f;// 下拉缓动
	/**
	 * Next page to load. It starts at 1 and only onPostExecute advances it, after a non-empty
	 * page.
	 */
	private int mCurrPage = 1; // 当前页
	/**
	 * Total reported with the server's first page; the sync ends when the local count reaches it.
	 */
	private int mRecordCount;// 记录数
	/**
	 * While false, loadData() asks the server; once true, it reads only the local store.
	 */
	public boolean mSyncFinished = false;
	/**
	 * True until the first touch. Picture loads scroll back to the bottom only while it holds.
	 */
	private boolean mToBottom = true;
	/**
	 * Y of the previous touch event, so each move adds only its own delta.
	 */
	private float mLastY;// 上次纵坐标
	/**
	 * Loading view height from the first layout. Pulling beyond it arms a load, and resetHeader()
	 * settles the header at it.
	 */
	private int mHeaderHeight;// 头部高度
	private ChatListViewHeader mHeaderView;// 头部布局
	private ChatListAdapter mAdapter;
	private BitmapUtils mBitmapUtils;
	private ServiceHelper mServiceHelper;
	private UserConversationDao mUserConversationDao;
	private Scroller mScroller;

	/**
	 * Each holds the last view that received a custom drawable in getView() and is overwritten on
	 * every matching inflate.
	 */
	private ImageView servicerHead = null;
	private ImageView systemHeadPhoto = null;
	private ImageView userHead = null;
	private LinearLayout leftTalkBackground = null;
	private LinearLayout rightTalkBackground = null;
	private LinearLayout systemTalkBackground = null;
	//头像和背景图
	public Drawable serviceHeadDrawable = null;
	public Drawable systemHeadPhotoDrawable = null;
	public Drawable userHeadDrawable = null;
	public Drawable leftTalkBackgroundDrawable = null;
	public Drawable rightTalkBackgroundDrawable = null;
	public Drawable systemTalkBackgroundDrawable = null;
	public ChatListView(Context context) {
		this(context, null, 0);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other constructors lead here. The header is added before setAdapter() because
	 * addHeaderView() must come before the adapter on older platform versions. The DAO, helper and
	 * adapter all exist when this returns, so loadData() can be called right away.
	 */
	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);

		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ksgkefu_sdk_picture_fail);
		// Pauses picture loading while the list scrolls or flings.
		setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, true, true));

		mServiceHelper = new ServiceHelper(this);
		mScroller = new Scroller(context, new DecelerateInterpolator());// 减速插值器
		initHeaderView(context);
		mUserConversationDao = new UserConversationDao(getContext());
		mAdapter = new ChatListAdapter(context);
		setAdapter(mAdapter);
	}

	/**
	 * Reads the threshold height once, after the first layout, then removes the listener so later
	 * header resizes do not change it.
	 */
	private void initHeaderView(Context context) {
		mHeaderView = new ChatListViewHeader(context);

		final View mLoadingView = mHeaderView.findViewById(R.id.ksgkefu_sdk_loadingView);
		addHeaderView(mHeaderView);
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mHeaderHeight = mLoadingView.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Animates the header over 250 ms. From above the threshold it settles at mHeaderHeight;
	 * otherwise it collapses to 0, except that a header already refreshing at or below the
	 * threshold stays put. For example, height 300 with threshold 120 scrolls by -180.
	 */
	private void resetHeader() {
		int height = mHeaderView.getHeaderHeight();
		if (height == 0) return;

		int finalHeight = 0;
		if (height > mHeaderHeight) finalHeight = mHeaderHeight;
		else if (mHeaderView.getCurrentState() == ChatListViewHeader.STATE_REFRESHING) return;

		mScroller.startScroll(0, height, 0, finalHeight - height, 250);
		invalidate();
	}

	/**
	 * Cancelling the settle animation first keeps computeScroll() from growing the header again
	 * after hide().
	 */
	private void stopRefresh() {
		if (mHeaderView.getCurrentState() == ChatListViewHeader.STATE_REFRESHING) {
			mScroller.forceFinished(true);
			mHeaderView.setHeaderState(ChatListViewHeader.STATE_NORMAL);
			mHeaderView.hide();
		}
	}

	/**
	 * Grows or shrinks the header by the scaled drag. Unless a load is running, it marks the
	 * header ready to release once it is taller than the threshold. setSelection(0) keeps the
	 * header pinned at the top while it resizes.
	 */
	private void updateHeaderState(float deltaY) {
		mHeaderView.setHeaderHeight((int) (mHeaderView.getHeaderHeight() + deltaY));
		if (mHeaderView.getCurrentState() != ChatListViewHeader.STATE_REFRESHING) mHeaderView.setHeaderState(mHeaderView
				.getHeaderHeight() > mHeaderHeight ? ChatListViewHeader.STATE_WILL_RELEASE
				: ChatListViewHeader.STATE_NORMAL);

		setSelection(0);
	}

	/**
	 * Applies each frame of the Scroller animation started by resetHeader() as the header height;
	 * the invalidate() there triggers the first call.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setHeaderHeight(mScroller.getCurrY());
		}
		super.computeScroll();
	}

	/**
	 * Called on pull release with the page in mCurrPage. The server reply comes back through
	 * onServiceFinished().
	 */
	public void loadData() {
		if (!mSyncFinished) {
			mServiceHelper.getChatHistory(ClientUtil.getUserConfig(getContext()).app_id,
																		ClientUtil.getUserConfig(getContext()).app_key, ClientUtil.getUserConfig(getContext()).account,
																		ClientUtil.getUserConfig(getContext()).roleid, PAGE_SIZE, mCurrPage);
		} else {
			new LocalDataTask().execute(ClientUtil.getUserConfig(getContext()).app_id,
																	ClientUtil.getUserConfig(getContext()).account, ClientUtil.getUserConfig(getContext()).roleid,
																	mCurrPage);
		}
	}

	/**
	 * Every outcome ends in a LocalDataTask. An empty page or an exception runs the four-argument
	 * form, which marks the sync finished. A failure code passes null, which reads local rows and
	 * keeps the sync open for the next pull.
	 */
	@Override
	public void onServiceFinished(int requestType, Response<?> result) {
		try {
			if (result.code == 0) {
				if (result.data == null || ((Page<UserConversation>) result.data).records == null
						|| ((Page<UserConversation>) result.data).records.size() == 0) {
					new LocalDataTask().execute(ClientUtil.getUserConfig(getContext()).app_id,
																			ClientUtil.getUserConfig(getContext()).account, ClientUtil.getUserConfig(getContext()).roleid,
																			mCurrPage);
					return;
				}
				new LocalDataTask().execute(ClientUtil.getUserConfig(getContext()).app_id,
																		ClientUtil.getUserConfig(getContext()).account, ClientUtil.getUserConfig(getContext()).roleid,
																		mCurrPage, result.data);
			} else {
				new LocalDataTask().execute(ClientUtil.getUserConfig(getContext()).app_id,
																		ClientUtil.getUserConfig(getContext()).account, ClientUtil.getUserConfig(getContext()).roleid,
																		mCurrPage, null);
			}
		} catch (Exception e) {
			new LocalDataTask().execute(ClientUtil.getUserConfig(getContext()).app_id,
																	ClientUtil.getUserConfig(getContext()).account, ClientUtil.getUserConfig(getContext()).roleid,
																	mCurrPage);
		}

	}

	/**
	 * Any touch clears mToBottom. Pull handling runs only while the header is attached and the
	 * first row is visible, and the event is always passed on to ListView scrolling.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mToBottom = false;
		if (getHeaderViewsCount() > 0) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mLastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Positive for a downward drag, which grows the header.
					float deltaY = event.getY() - mLastY;
					mLastY = event.getY();
					if (getFirstVisiblePosition() == 0) {
						deltaY = deltaY * OFFSET_Y;
						updateHeaderState(deltaY);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (getFirstVisiblePosition() == 0) {
						// Releasing at or above the threshold starts a load unless one is running,
						// and resetHeader() then settles the header at the threshold height.
						if (mHeaderView.getHeaderHeight() >= mHeaderHeight
								&& mHeaderView.getCurrentState() != ChatListViewHeader.STATE_REFRESHING) {
							// The state is set before loadData(), so a second release during the
							// request does not start another load.
							mHeaderView.setHeaderState(ChatListViewHeader.STATE_REFRESHING);
							loadData();
						}
						resetHeader();
					}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Saves the message first when useCache is true, then appends it and scrolls to the end.
	 */
	public void sendChat(UserConversation conversation, boolean useCache) {
		if (useCache) mUserConversationDao.saveUserConversation(conversation);
		mAdapter.setData(conversation);
		setSelection(mAdapter.getCount());
	}
}
