/*
 * Holds fixed keys and values shared across the SDK: a push command code, the server URL template,
 * the preferences file name, the UI config file name, intent extra keys, a phone number and the
 * database name and version.
 */
package com.velberia.ksgkefu.config;

/**
 * 一些不变的常量或允许配置的属性在此定义
 */
public final class KsgConstant {
    /**
     * 删除通知消息的推送指令数字类型标识
     *
     */
    public static class CustomPushConsts {
        //清除推送消息的标记
        public static final int CLEAR_NOTIFICATION = -1000;
    }
    /**
     * 访问服务器的URL构造所需的参数
     *
     */
    public static class ServerConfig {
        /**
         * The %s is filled with the request path through String.format.
         */
        public static final String baseUrl = "http://api.example/proxy/v1/%s";
    }

    /**
     * 应用程序配置信息存放和相关配置信息访问的键值对定义
     *
     */

    public final static String PREFERENCE_NAME = "com.kongsoft.ksgkefu.user_config";

    /**
     * SDK UI定制数据文件名称
     */
    public final static String KSG_UI_CONFIG = "ksgkefu_sdk_ui.json";

    /**
     * startActivity意图通信时，消息体在putExtra()和getExtra()方法中使用的key字符串
     */
    public final static String EXTRA_PUSH_DATA = "ksg_push_data";
    public static final String EXTRA_ACTIVITY_CONTEXT = "activity_context_data";
    public final static String EXTRA_SUBJECT_DATA = "ksg_subject_data";

    public static final String KSG_KEFU_PHONE = "02800000000";
    /**
     * Intent extra key that BaseActivity reads for the user config.
     */
    public static final String KSG_USER_CONFIG = "ksg_user_config";
    /**
     * File name passed to DbUtils.create by the application.
     */
    public static final String DB_NAME="ksgkefu.db";
    public static final int DB_VERSION=1;
}
