/*
 * Gson model of an article's two share links, wxurl and qqurl, with a callback that parses a
 * response body into one; a link missing from the JSON stays null.
 */
package com.valdania.pedometer.goquan.bean;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/** An article's share links: the answer to article.php a=get_share_url. */
public class ShareUrl {

    private String wxurl;
    private String qqurl;

    public String getWxurl() {
        return wxurl;
    }

    public String getQqurl() {
        return qqurl;
    }

    public abstract static class ShareUrlCallBack extends Callback<ShareUrl> {
        @Override
        public ShareUrl parseNetworkResponse(Response response, int id) throws Exception {
            return new Gson().fromJson(response.body().string(), ShareUrl.class);
        }
    }
}
