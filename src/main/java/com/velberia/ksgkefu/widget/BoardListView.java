/*
 * A pull-down list of the user's board posts, each shown as a question with its replies. Pulling
 * the header past its measured height and releasing it calls loadData. Until syncing ends,
 * loadData asks ServiceHelper for a page, and onServiceFinished passes the reply to LocalDataTask.
 * LocalDataTask saves the server records through UserBoardDao and always reads the page back from
 * the DAO. onPostExecute puts older pages above the current rows, advances mCurrPage and ends the
 * refresh. An empty page removes the header, which stops further pulls. The mSyncFinished flag
 * decides whether loadData calls the server or reads the DAO only.
 */
package com.velberia.ksgkefu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velberia.ksgkefu.R;
import com.velberia.ksgkefu.dao.UserBoardDao;
import com.velberia.ksgkefu.model.Page;
import com.velberia.ksgkefu.model.Response;
import com.velberia.ksgkefu.model.UserBoard;
import com.velberia.ksgkefu.model.UserBoardReply;
import com.velberia.ksgkefu.util.CalendarUtil;
import com.velberia.ksgkefu.util.ClientUtil;
import com.velberia.ksgkefu.util.ServiceHelper;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * MobileHelp 问题列表视图实现
 * 
 */
public class BoardListView extends ListView implements ServiceHelper.ServiceHelperListener {

  /**
   * The finger's movement is scaled by this factor before resizing the header, so a 100px drag
   * changes the header by 70px.
   */
  private static final float OFFSET_Y = 0.7f;
  /**
   * The same page size is used for server requests and for local DAO queries.
   */
  private static final int PAGE_SIZE = 5;

  private static Gson gGson = null;
  static {
    // This single shared Gson reads and writes only fields marked with Expose. It parses dates in
    // "yyyy-MM-dd HH:mm:ss" form.
    gGson = new GsonBuilder()
    .excludeFieldsWithoutExposeAnnotation()
    .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      public Date deserialize(JsonElement json, Type typeOfT,
                                     JsonDeserializationContext context) throws JsonParseException {
        Date date = null;
        try {
          // A date that fails to parse becomes null instead of failing the whole parse.
          date = df.parse( json.getAsString() );
        } catch (ParseException ex) {
        }
        return date;
      }
    }).create();
  }

  private ChatListViewHeader mHeaderView;
  private BoardListAdapter mAdapter;
  private ServiceHelper mServiceHelper;
  private Scroller mScroller;// used for scroll back
  private float mLastY;
  /**
   * The 1-based number of the next page to load. It is increased only after a non-empty page is
   * shown.
   */
  private int mCurrPage = 1;
  /**
   * The pull threshold: the loading view's height, measured once after the first layout. It stays
   * 0 until then.
   */
  private int mHeaderHeight;
  private UserBoardDao mUserBoardDao;
  /**
   * The total record count taken from the server's first page. Syncing ends once local storage
   * holds this many records.
   */
  private int mRecordCount;
  private Context _context;
  /**
   * Once true, loadData reads only local storage. It is written from the background task.
   */
  public boolean mSyncFinished = false;

  public BoardListView(Context context) {
    this(context, null, 0);
  }

  public BoardListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BoardListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    _context = context;
    mServiceHelper = new ServiceHelper(this);
    mScroller = new Scroller(context, new DecelerateInterpolator());
    initHeaderView(context);
    mUserBoardDao = new UserBoardDao(getContext());
    mAdapter = new BoardListAdapter(context);
    // The header is added in initHeaderView before setAdapter, since older ListView versions
    // reject addHeaderView after an adapter is set.
    setAdapter(mAdapter);
  }

  // 初始化头部视图
  private void initHeaderView(Context context) {
    mHeaderView = new ChatListViewHeader(context);
    final View loadingView =
        mHeaderView.findViewById(R.id.ksgkefu_sdk_loadingView);
    addHeaderView(mHeaderView);

    mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          @SuppressWarnings("deprecation")
          public void onGlobalLayout() {
            // The listener unregisters after the first measurement, so later header resizing never
            // moves the threshold.
            mHeaderHeight = loadingView.getHeight();
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
        });
  }

  // 将头部高度滚动回位
  private void resetHeader() {
    // Pulled past the threshold, the header animates back to the threshold, for example 180 to 120
    // by -60 over 250ms; otherwise it collapses to 0, unless it is refreshing.
    int height = mHeaderView.getHeaderHeight();
    if (height == 0) {
      return;// return directly if already get back
    }

    int finalHeight = 0;
    if (height > mHeaderHeight) {
      finalHeight = mHeaderHeight;
    } else if (mHeaderView.getCurrentState() == ChatListViewHeader.STATE_REFRESHING) {
      return;
    }
    int size = finalHeight - height;
    // The Scroller only interpolates values, and computeScroll applies its current value as the
    // header height on each frame.
    mScroller.startScroll(0, height, 0, size, 250);
    invalidate();
  }

  // STATE_REFRESHING为刷新中
  private void stopRefresh() {
    if (mHeaderView.getCurrentState() == ChatListViewHeader.STATE_REFRESHING) {
      // Stops any running animation so it cannot resize the header after hide.
      mScroller.forceFinished(true);
      mHeaderView.setHeaderState(ChatListViewHeader.STATE_NORMAL);
      mHeaderView.hide();
    }
  }

  // 根据下拉距离更新头部高度和状态
  private void updateHeaderState(float delta) {
    int newHeight = (int) (mHeaderView.getHeaderHeight() + delta);
    mHeaderView.setHeaderHeight(newHeight);
    // STATE_WILL_RELEASE means past the threshold and STATE_NORMAL below it; STATE_REFRESHING is
    // never overwritten while dragging.
    if (mHeaderView.getCurrentState() != ChatListViewHeader.STATE_REFRESHING) {
      if (mHeaderView.getHeaderHeight() > mHeaderHeight) {
        mHeaderView.setHeaderState(ChatListViewHeader.STATE_WILL_RELEASE);
      } else {
        mHeaderView.setHeaderState(ChatListViewHeader.STATE_NORMAL);
      }
    }
    // Keeps the header in view at the top while it changes size.
    setSelection(0);
  }

  @Override
  public void computeScroll() {
    // While an animation runs, each frame takes the Scroller's current Y as the header height.
    if (mScroller.computeScrollOffset()) {
      mHeaderView.setHeaderHeight(mScroller.getCurrY());
    }
    super.computeScroll();
  }

  /* 加载更多的问题记录*/
  public void loadData() {
    String appId = ClientUtil.getUserConfig(getContext()).app_id;
    String appKey = ClientUtil.getUserConfig(getContext()).app_key;
    String user = ClientUtil.getUserConfig(getContext()).account;
    String roleId = ClientUtil.getUserConfig(getContext()).roleid;
    if (!mSyncFinished) {
      // Requests page mCurrPage of PAGE_SIZE records, and the answer arrives in onServiceFinished.
      mServiceHelper.getBoardHistory(appId, appKey, user, roleId, "", "", PAGE_SIZE,
          mCurrPage);
    } else {
      // With only four parameters, LocalDataTask sets mSyncFinished again and reads the page from
      // local storage.
      new LocalDataTask().execute(appId, user, roleId, mCurrPage);
    }
  }

  @Override
  public void onServiceFinished(int serviceType, Response<?> response) {
    String appId = ClientUtil.getUserConfig(getContext()).app_id;
    String user = ClientUtil.getUserConfig(getContext()).account;
    String roleId = ClientUtil.getUserConfig(getContext()).roleid;
    // On a failed request, local data is shown and the next load asks the server again.
    if (response.code != 0) {
      new LocalDataTask().execute(appId, user, roleId, mCurrPage, null);
    } else {
      // An empty or missing server page is handled like no server data, which ends syncing.
      if (response.data == null || ((Page<UserBoard<UserBoardReply>>) response.data).records == null || ((Page<UserBoard<UserBoardReply>>) response.data).records.size() == 0){
        new LocalDataTask().execute(appId, user, roleId, mCurrPage);
      }else {
        new LocalDataTask().execute(appId, user, roleId, mCurrPage,
            response.data);
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Pull handling runs only while the header is attached. After onPostExecute removes it,
    // touches go straight to the list.
    if (getHeaderViewsCount() > 0) {
      switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mLastY = ev.getY();
        break;

      case MotionEvent.ACTION_MOVE:
        float deltaY = ev.getY() - mLastY;
        mLastY = ev.getY();
        // The header is resized only while the first row is in view, that is, when the list is at
        // its top.
        if (getFirstVisiblePosition() == 0) {
          updateHeaderState(deltaY * OFFSET_Y);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (getFirstVisiblePosition() == 0) {
          // Releasing at or past the threshold starts a refresh and loads the next page, unless one
          // is loading.
          if (mHeaderView.getHeaderHeight() >= mHeaderHeight && mHeaderView.getCurrentState() != ChatListViewHeader.STATE_REFRESHING) {
            mHeaderView.setHeaderState(ChatListViewHeader.STATE_REFRESHING);
            loadData();
          }
          // The header is animated back whether or not a refresh started.
          resetHeader();
        }
        break;
      default:
        break;
      }
    }
    return super.onTouchEvent(ev);
  }

  /**
   * Adds a new post at the bottom, unlike loaded pages, which go above. It is saved locally only
   * when isNetworkOk is true.
   */
  public void sendChat(UserBoard<UserBoardReply> problem, boolean isNetworkOk) {
    if (isNetworkOk) {
      mUserBoardDao.saveUserBoard(problem);
    }
    mAdapter.setData(problem);
    setSelection(mAdapter.getCount());
  }

  /* 问题列表适配器*/
  private class BoardListAdapter extends BaseAdapter implements
      View.OnClickListener {
    private LayoutInflater _inflater;
    private List<UserBoard<UserBoardReply>> _dataList;

    public BoardListAdapter(Context context) {
      _inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      _dataList = new ArrayList<UserBoard<UserBoardReply>>();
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
      if (convertView == null) {
        convertView = _inflater.inflate(R.layout.ksgkefu_sdk_board_item, null);
      }
      UserBoard<UserBoardReply> userBoard = _dataList.get(position);
      String question = "";
      Long qtm = -1l;
      String answer = "";
      String json = "";
      List<UserBoardReply> replyList = null;
      question = userBoard.content.toString();
      qtm = userBoard.tm;
      json = userBoard.reply1;
      // Replies are stored as a JSON string in reply1, written by LocalDataTask, and are parsed
      // again each time the row is drawn.
      replyList = gGson.fromJson(json,
          new TypeToken<List<UserBoardReply>>() {
          }.getType());
      TextView q_tv = ((TextView) convertView
          .findViewById(R.id.ksgkefu_sdk_board_item_q_tv));
      TextView question_tx = ((TextView) convertView
          .findViewById(R.id.ksgkefu_sdk_board_item_question));
      TextView answer_tx = ((TextView) convertView
          .findViewById(R.id.ksgkefu_sdk_board_item_reply));
      TextView a_tv = ((TextView) convertView
          .findViewById(R.id.ksgkefu_sdk_board_item_a_tv));
      question_tx.setText(question);
      q_tv.setText(CalendarUtil.formatDate(
          CalendarUtil.timeStamp2Date(qtm, "yyyy-MM-dd HH:mm:ss"),
          "yyyy-MM-dd HH:mm:ss"));

      LinearLayout infoLayout = (LinearLayout)convertView.findViewById(R.id.ksgkefu_sdk_board_item_reply_layout);
      // All reply contents are joined one per line, and the time shown is that of the last reply.
      if (replyList != null && replyList.size() > 0) {
        infoLayout.setVisibility(View.VISIBLE);

        int size = replyList.size();
        StringBuilder sb = new StringBuilder();
        Long atm = null;
        for (int i = 0; i < size; i++) {
          UserBoardReply userBoardReply = replyList.get(i);

          // 秒级时间戳转换为毫秒
          if (userBoardReply.tm.toString().length() == 10) {
            userBoardReply.tm = userBoardReply.tm * 1000;
          }
          sb.append(userBoardReply.content + "\n");
          atm = userBoardReply.tm;
          answer = CalendarUtil.formatDate(CalendarUtil.timeStamp2Date(
              atm, "yyyy-MM-dd HH:mm:ss"),
              "yyyy-MM-dd HH:mm:ss");
        }
        answer_tx.setText(sb.toString());
        a_tv.setText(answer);
      } else {
        infoLayout.setVisibility(View.GONE);
        answer_tx.setText("");
      }

      return convertView;
    }

    @Override
    public void onClick(View v) {      
    }

    /**
     * Appends one post at the end of the list.
     */
    public void setData(UserBoard<UserBoardReply> problem) {
      _dataList.add(problem);
      notifyDataSetChanged();
    }

    /**
     * Each post is inserted at index 0 in turn, so [A, B, C] ends up as C, B, A above the existing
     * rows. A null list clears the data without notifying the list view.
     */
    public void setData(List<UserBoard<UserBoardReply>> problemList) {
      if (problemList != null) {
        for (UserBoard<UserBoardReply> u : problemList) {
          _dataList.add(0, u);
        }
        notifyDataSetChanged();
      } else {
        _dataList.clear();
      }
    }
  }

  @SuppressLint("NewApi")
  private class LocalDataTask extends
      AsyncTask<Object, Void, List<UserBoard<UserBoardReply>>> {
    @Override
    protected List<UserBoard<UserBoardReply>> doInBackground(Object... params) {
      // Params are appId, user, roleId, page number and an optional server Page, null after a
      // failed request.
      String appId = params[0].toString();
      String user = params[1].toString();
      String roleId = params[2].toString();
      int pageNo = (Integer) params[3];
      // For a server page, each reply list is turned into JSON in reply1 so the DAO can store it,
      // and 10-digit times are scaled to milliseconds.
      if (params.length >= 5 && params[4] != null) {
        Page<UserBoard<UserBoardReply>> pageUserBoard = (Page<UserBoard<UserBoardReply>>) params[4];
        if (pageUserBoard.records.size() > 0) {
          int len = pageUserBoard.records.size();
          for (int i = 0; i < len; i++) {
            UserBoard<UserBoardReply> userBoard = pageUserBoard.records.get(i);
            List<UserBoardReply> reply = userBoard.reply;
            userBoard.reply1 = gGson.toJson(reply);
            if(userBoard.tm.toString().length() == 10){
              userBoard.tm = userBoard.tm * 1000;
            }
          }
        }
        mUserBoardDao.saveUserBoards(pageUserBoard.records);

        // The total is read only from the first page's response.
        if (pageNo == 1) {
          mRecordCount = pageUserBoard.total;
        }
        int count = mUserBoardDao.getCountUserBoardByCondition(appId, user,
            roleId);
        // For example, with a total of 12, once three pages of 5 are saved the count is 15. Since
        // 15 is at least 12, later loads read the DAO only.
        if (count >= mRecordCount) {
          mSyncFinished = true;
        }
      } else if (params.length < 5) {
        mSyncFinished = true;
      }

      // The rows shown always come from local storage, even right after a server fetch.
      return mUserBoardDao.getUserBoardByCondition(appId, user, roleId,
          PAGE_SIZE, pageNo);
    }

    @Override
    protected void onPostExecute(List<UserBoard<UserBoardReply>> result) {
      if (result != null && result.size() != 0) {
        mAdapter.setData(result);
        mCurrPage++;
        // The header sits at position 0, so position result.size() is the last new row, just above
        // the rows already shown.
        setSelection(result.size());
        smoothScrollBy(200, 0);
        stopRefresh();
      } else {
        // An empty page removes the header, which makes onTouchEvent skip pull handling from then
        // on.
        BoardListView.this.removeHeaderView(mHeaderView);
      }
    }
  }
}
