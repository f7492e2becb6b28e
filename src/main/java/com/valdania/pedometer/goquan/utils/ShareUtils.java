/*
 * Starts WeChat shares through UMeng's ShareAction builder. One method sends a fixed remote image,
 * and the other sends a web link card built from a caller-supplied title, description, thumbnail
 * URL and target URL. Both target SHARE_MEDIA.WEIXIN only and launch from the given Activity.
 */
package com.valdania.pedometer.goquan.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享工具类
 *
 */

public class ShareUtils {

    /*****************微信分享**************************************/
    public static void shareImage(final Activity activity) {
        // The image comes from a fixed remote address, not from a parameter.
        UMImage image = new UMImage(activity, "http://share.example/qrcode/123.jpg");
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .share();
    }

    /** Shares a link to WeChat with its title, description and thumbnail. */
    public static void shareWeb(Activity activity, String title, String desc, String imgurl, String url) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desc);
        web.setThumb(new UMImage(activity, imgurl));
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .share();
    }

}
