/*
 * Hides the soft keyboard on a touch outside the focused text field and any registered skip views,
 * and settles the user config for every screen built on it. On creation it builds a ServiceHelper
 * with the activity as its listener. It then takes the config from the KSG_USER_CONFIG intent
 * extra, or the saved one when the extra is absent, and saves the result back.
 */
package com.velberia.ksgkefu;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velberia.ksgkefu.config.KsgConstant;
import com.velberia.ksgkefu.model.UserConfig;
import com.velberia.ksgkefu.util.ClientUtil;
import com.velberia.ksgkefu.util.MobileUtil;
import com.velberia.ksgkefu.util.ServiceHelper;

import java.util.ArrayList;

/**
 * 一些抽象方法和行为定义的Activity 解决键盘遮挡问题和服务调用时抽象和统一处理网络信息
 *
 * @see com.velberia.ksgkefu.util.ServiceHelper
 */
public abstract class BaseActivity extends Activity implements ServiceHelper.ServiceHelperListener {

    /**
     * Config passed in through the intent extra KSG_USER_CONFIG, or the saved one when the intent
     * carries none.
     */
    public UserConfig userConfig = null;
    /**
     * After onCreate this holds the same object as userConfig, since the chosen config is also
     * what gets saved.
     */
    public UserConfig savedUserConfig = null;

    /**
     * Views where a touch-down keeps the keyboard open; the focused EditText joins the list on its
     * first touch and the shown code never removes entries.
     */
    private ArrayList<View> mSoftInputSkips = new ArrayList<>();

    /**
     * Returns the same view so the call can wrap a findViewById result inline.
     */
    protected View addSoftInputSkip(View view) {
        mSoftInputSkips.add(view);
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View v = getCurrentFocus();
                if (v != null && v instanceof EditText) {
                    float x = e.getX();
                    float y = e.getY();
                    // Adding the focused field means taps inside it keep the keyboard open.
                    if (!mSoftInputSkips.contains(v))
                        mSoftInputSkips.add(v);
                    boolean in = false;
                    int[] l = new int[2];
                    for (View skip : mSoftInputSkips) {
                        // Bounds are window coordinates, e.g. a view at (100,200) sized 300x50
                        // spans x 100..400 and y 200..250, so a touch at (150,260) falls outside
                        // and hides the keyboard.
                        skip.getLocationInWindow(l);
                        int left = l[0];
                        int top = l[1];
                        int right = left + skip.getWidth();
                        int bottom = top + skip.getHeight();
                        if (x >= left && x <= right && y >= top && y <= bottom) {
                            in = true;
                            break;
                        }
                    }
                    if (!in)
                        MobileUtil.hideSoftInput(this, v);
                }
                break;
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(e);
    }

    /**
     * 服务调用助理工具
     */
    private ServiceHelper mServiceHelper;

    protected ServiceHelper getServiceHelper() {
        return mServiceHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any subclass code runs, so getServiceHelper is non-null from a subclass's
        // onCreate onward.
        mServiceHelper = new ServiceHelper(this);
        userConfig = (UserConfig) getIntent()
                .getSerializableExtra(KsgConstant.KSG_USER_CONFIG);
        savedUserConfig = ClientUtil.getUserConfig(this);
        // The intent's config is persisted on every creation of an activity; without one the saved
        // config is used.
        if (userConfig == null) userConfig = savedUserConfig;
        ClientUtil.saveUserConfig(this, userConfig);
        savedUserConfig = userConfig;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
