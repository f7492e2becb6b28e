/*
 * Holds app-wide static values: page URLs for the tabs, update-prompt fields, share URLs,
 * identifiers with a position counter, and the WeChat app id. It also has a helper that formats
 * today's date. The fields are public and non-final, so any code can overwrite them, and every
 * reader sees the last value written.
 */
package com.valdania.pedometer.goquan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XUtils {
    public static String tabPage_url = "";
    public static String tabTask_url = "http://app.example/index.php/Task/index/";
    public static String tabShoutu_url = "http://app.example/index.php/User/shoutu/";
    public static String tabEncash_url = "http://app.example/index.php/Encash/encash/";
    public static String tabMain_url = "http://app.example/index.php/Index/index/";

    public static String download_url = "";
    public static String down_desc = "建议您更新使用最新版本";
    public static boolean isMustUpdate=false;

    public static String qqurl = "";
    public static String wxurl = "";

    public static String masterid = "";
    public static String mediaid = "";
    public static String source = "";
    public static int position = 0;

    /**
     * Formats the current date in the default time zone as yyyy-MM-dd. A new SimpleDateFormat is
     * made on each call because instances of that class are not thread-safe to share.
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(currentTime);
    }

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
