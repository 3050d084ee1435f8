/*
 * Reads the host app's identity and settings: manifest meta-data values, version code and name, a
 * terminal id, and a UI configuration file in assets that Gson turns into a UIConfig. One DbUtils
 * database is created lazily and kept in a static field. The user's UserConfig lives in two
 * places: the KVDao preference store, through saveUserConfig and getUserConfig, and the
 * application object, through setUser and getUser. Lookups catch their failures and return
 * fallbacks such as an empty string, "-1" or 0 instead of throwing.
 */
package com.velberia.ksgkefu.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velberia.ksgkefu.KsgKefuApplication;
import com.velberia.ksgkefu.config.KsgConstant;
import com.velberia.ksgkefu.dao.KVDao;
import com.velberia.ksgkefu.model.UIConfig;
import com.velberia.ksgkefu.model.UserConfig;
import com.lidroid.xutils.DbUtils;

import java.io.IOException;
import java.io.InputStream;

public final class ClientUtil {

    /**
     * Created by the first getDb call with that call's context, then shared by every later caller
     * whatever context they pass.
     */
    private static DbUtils mDb = null;

    /**
     * 获取appId
     * 
     * @param context
     * @return
     */
    public static String getAppId(Context context) {
        return getMetaData(context, "KSGKEFU_APP_ID");
    }

    /**
     * 获取appKey
     * 
     * @param context
     * @return
     */
    public static String getAppKey(Context context) {
        return getMetaData(context, "KSGKEFU_APP_KEY");
    }

    /**
     * 获取渠道
     * 
     * @param context
     * @return
     */
    public static String getChannelCode(Context context) {
        // Returns the manifest CHANNEL entry as text. A missing entry, a failed lookup, or an app
        // with no meta-data bundle (its NullPointerException is caught) all give "-1".
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                                                                 .getApplicationInfo(context.getPackageName(),
                                                                 PackageManager.GET_META_DATA);
            Object channel = appInfo.metaData.get("CHANNEL");
            if (channel != null) {
                return channel.toString();
            }
        } catch (Exception e) {
        }
        return "-1";
    }

    /**
     * 获取保存缓存的数据库
     * 
     * @param context
     * @return
     */
    public static DbUtils getDb(Context context) {
        if (mDb == null) {
            mDb = initDb(context);
        }
        return mDb;
    }

    /**
     * 通过文件名获取文件的drawable
     * 
     * @param context
     * @param img_name
     * @return
     */
    public static Drawable getDrawableByFileName(Context context,
            String img_name) {
        // Returns null when the asset cannot be opened; otherwise the stream is closed after the
        // Drawable is decoded from it.
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(img_name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Drawable d = Drawable.createFromStream(is, null);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * Lookup used by getAppId and getAppKey: converts the meta-data value with toString, so a
     * numeric entry comes back as its decimal text. An absent key, absent meta-data or failed
     * lookup gives an empty string.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                                                                 .getApplicationInfo(context.getPackageName(),
                                                                 PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取public key
     * 
     * @param context
     * @return
     */
    public static String getPublicKey(Context context) {
        // Same lookup as getMetaData with the PUBLIC_KEY key, and the same empty-string fallback.
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                                                                 .getApplicationInfo(context.getPackageName(),
                                                                 PackageManager.GET_META_DATA);
            Object pkey = appInfo.metaData.get("PUBLIC_KEY");
            if (pkey != null) {
                return pkey.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getTerminalId(Context context) {
        // Keeps MobileUtil.getSIM's value unless it is null or empty, otherwise returns whatever
        // MobileUtil.getIMEI gives.
        String terminalId = MobileUtil.getSIM(context);
        if (TextUtils.isEmpty(terminalId)) {
            terminalId = MobileUtil.getIMEI(context);
        }
        return terminalId;
    }

    /**
     * 解析UI配置字符串
     * 
     * @param uiJson
     * @return
     */
    public static UIConfig getUIConfigFromString(String uiJson) {
        // Returns null when the JSON is malformed, so callers must handle a missing configuration.
        Gson gson = new Gson();
        UIConfig uiConfig = null;
        try {
            uiConfig = gson.fromJson(uiJson, new TypeToken<UIConfig>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return uiConfig;
    }

    public static UserConfig getUser() {
        // Reads the copy held by the application object; setUser writes this copy, while
        // saveUserConfig and getUserConfig use the preference store.
        return KsgKefuApplication.getInstance().getUserConfig();
    }

    public static UserConfig getUserConfig(Context context) {
        // The same constant names both the store and the entry key, matching saveUserConfig.
        KVDao mDao = new KVDao(context, KsgConstant.PREFERENCE_NAME);
        return mDao.get(KsgConstant.PREFERENCE_NAME, UserConfig.class,
                null);
    }

    /**
     * 获取版本号
     * 
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails; getVersionName returns "0.0.0" in the same
        // case.
        int currentVersionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return currentVersionCode;
    }

    public static String getVersionName(Context context) {
        String currentVersionName = "0.0.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            currentVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return currentVersionName;
    }

    /**
     * 初始化建立DB
     * 
     * @param context
     * @return
     */
    private static DbUtils initDb(Context context) {
        // The database name comes from KsgConstant.DB_NAME; getDb calls this once and caches the
        // result.
        return DbUtils.create(context, KsgConstant.DB_NAME);
    }

    /**
     * 读取配置文件
     * 
     * @param context
     * @return
     */
    public static String readUIConfig(Context context) {
        // Reads the KsgConstant.KSG_UI_CONFIG asset as UTF-8 text for getUIConfigFromString; an
        // IOException leaves an empty string.
        AssetManager asset = context.getResources().getAssets();
        String str = "";
        try {
            InputStream input = asset.open(KsgConstant.KSG_UI_CONFIG);
            str = Utility.stream2Str(input, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static void saveUserConfig(Context context, UserConfig config) {
        KVDao mDao = new KVDao(context, KsgConstant.PREFERENCE_NAME);
        mDao.save(KsgConstant.PREFERENCE_NAME, config);
    }

    public static void setUser(UserConfig user) {
        KsgKefuApplication.getInstance().setUser(user);
    }

}
