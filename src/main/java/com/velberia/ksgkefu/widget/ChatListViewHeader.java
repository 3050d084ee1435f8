/*
 * Provides the pull-to-refresh header: a bottom-aligned container whose loading view starts at
 * height 0 and is resized by ChatListView. It also holds a state flag set to one of three
 * constants, which only the caller changes.
 */
package com.velberia.ksgkefu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velberia.ksgkefu.R;

public class ChatListViewHeader extends LinearLayout
{
    /** header状态常量 */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_WILL_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    /** header当前状态*/ 
    private int mState = STATE_NORMAL;
    private View mHeader = null;
    public ChatListViewHeader(Context context)
    {
        this(context, null);
    }

    public ChatListViewHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initHeaderView(context);
    }
    /**
     * Bottom gravity keeps the loading view against the first row as its height grows.
     */
    private void initHeaderView(Context context)
    {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        mHeader = LayoutInflater.from(context).inflate(
                R.layout.ksgkefu_sdk_list_loading, null);
        addView(mHeader, params);
        setGravity(Gravity.BOTTOM);
    }
    public int getCurrentState()
    {
        return mState;
    }
    /**
     * Reports the last laid-out height, so it lags setHeaderHeight() until the next layout pass.
     */
    public int getHeaderHeight()
    {
        return mHeader.getHeight();
    }

    //通过设置头的高度隐藏头部
    public void hide()
    {
        LayoutParams layoutParams = (LayoutParams) mHeader.getLayoutParams();
        layoutParams.height = 0;
        mHeader.setLayoutParams(layoutParams);
    }
    /**
     * Clamps negative heights, such as -15 after an upward drag, to 0.
     */
    public void setHeaderHeight(int height)
    {
        height = height <= 0 ? 0 : height;
        LayoutParams layoutParams = (LayoutParams) mHeader.getLayoutParams();
        layoutParams.height = height;
        mHeader.setLayoutParams(layoutParams);
    }
    public void setHeaderState(int state)
    {
        mState = state;
    }
}
