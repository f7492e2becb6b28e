/*
 * Stand-in for the umeng share SDK's WeChat share: no WeChat is reached. share() hands the media's
 * link or image, and its title, to Android's ACTION_SEND chooser.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {

    private final Activity activity;
    private BaseMediaObject media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, media.toUrl())
                .putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
        activity.startActivity(Intent.createChooser(send, media.getTitle()));
    }
}
