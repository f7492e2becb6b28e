package com.valdania.pedometer.goquan.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享工具类
 *
 */

public class ShareUtils {

    /*****************微信分享**************************************/
    public static void shareImage(final Activity activity) {
        // Shares a fixed remote image, not a screenshot, to WeChat only. The given activity hosts
        // the share flow.
        UMImage image = new UMImage(activity, "http://share.example/qrcode/123.jpg");
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .share();
    }

}
