/*
 * Receives WeChat callbacks entirely through the inherited Umeng handler.
 */
package com.valdania.pedometer.goquan.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
