/*
 * Holds app-wide state: the current UserConfig, the xUtils DbUtils handle for the SDK database,
 * and overlay window layout parameters. The framework's onCreate registers the instance and loads
 * both the user and the database. getInstance returns that instance, or builds and initialises one
 * if onCreate has not run yet. setUser keeps a clone of the given config and saves it through
 * ClientUtil.
 */
package com.velberia.ksgkefu;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;

import com.velberia.ksgkefu.config.KsgConstant;
import com.velberia.ksgkefu.model.UserConfig;
import com.velberia.ksgkefu.util.ActivityManager;
import com.velberia.ksgkefu.util.ClientUtil;
import com.lidroid.xutils.DbUtils;

/**
 * 提供应用程序级别的数据信息 用户配置信息 数据库操作类实例 应用程序上下文管理器
 */
public class KsgKefuApplication extends Application {
    /**
     * Set by onCreate, which replaces any instance getInstance built earlier.
     */
    private static KsgKefuApplication instance = null;
    public static Context mContext=null;
    private UserConfig mUser;
    private DbUtils mDb;

    public static KsgKefuApplication getInstance() {
        if (null == instance){
            instance = new KsgKefuApplication();
            instance.initUser();
            instance.initDb();
        }
        return instance;
    }
    /**
     * The windowParams initializer runs before this body, so the field is already non-null; the
     * values describe a non-focusable, wrap-content system alert window anchored top-left.
     */
    public KsgKefuApplication() {
        windowParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = LayoutParams.WRAP_CONTENT;
        windowParams.height = LayoutParams.WRAP_CONTENT;
    }

    /**
     * 初始化数据操作配置对象
     */
    private void initDb() {
        mDb = DbUtils.create(this, KsgConstant.DB_NAME);
    }

    private void initUser() {
        mUser = ClientUtil.getUserConfig(this);
    }

    public void exit() {
        ActivityManager.getInstance().popAll();
        // Activities tracked by ActivityManager are popped before the process exits.
        System.exit(0);
    }

    public ActivityManager getActivityManager() {
        return ActivityManager.getInstance();
    }

    /**
     * Re-creates the handle if onCreate has not initialised it yet.
     */
    public DbUtils getDb() {
        if (null == mDb)
            initDb();
        return mDb;
    }

    public UserConfig getUserConfig() {
        return mUser;
    }

    private LayoutParams windowParams = new LayoutParams();

    public LayoutParams getWindowParams() {
        return windowParams;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initUser();
        initDb();
    }

    public void setUser(UserConfig user) {
        try {
            // A clone is kept so later changes to the caller's object do not reach mUser; if
            // cloning throws, neither mUser nor the saved config changes.
            mUser = user != null ? (UserConfig) user.clone() : null;
            ClientUtil.saveUserConfig(this, user);
        } catch (CloneNotSupportedException e) {

        }
    }
}
