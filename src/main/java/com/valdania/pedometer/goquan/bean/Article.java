/*
 * Gson model of one article-list answer: curpage plus a result that holds the rows. Each row
 * carries the article's text fields and thumbnail links, a type code, and a transient ad response
 * that Gson neither reads nor writes. ArticleCallBack plugs into the okhttp-utils Callback so a
 * response body is parsed straight into an Article; subclasses supply only the result handlers.
 */
package com.valdania.pedometer.goquan.bean;

import com.google.gson.Gson;
import com.hubcloud.adhubsdk.NativeAdResponse;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Response;

/** A page of articles: the answer to article.php a=get_article_list, with the next page to ask for. */
public class Article {

    /**
     * Gson fills each field by its exact JSON name, so these field names must stay spelled as the
     * server sends them.
     */
    private int curpage;
    private ResultBean result;

    public int getCurpage() {
        return curpage;
    }

    public ResultBean getResult() {
        return result;
    }

    /**
     * Wraps the row list; getData returns null when the JSON has no data key.
     */
    public static class ResultBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        /** One list row: an article (type 1: one image, 2: three images) or an ad (3, 4). */
        public static class DataBean {
            private String uniquekey;
            private String title;
            private String date;
            private String category;
            private String author_name;
            private String url;
            private String qqurl;
            private String desc;
            /**
             * Kept as the JSON's text; a caller wanting a number parses it.
             */
            private String clicks;
            private String thumbnail_pic_s;
            private String thumbnail_pic_s02;
            private String thumbnail_pic_s03;
            /**
             * Picks the row's layout: 1 and 2 are articles, 3 and 4 ads; Gson leaves it 0 when the
             * JSON has no type.
             */
            private int type;
            /** The ad behind an ad row; no part of the JSON. */
            private transient NativeAdResponse response;

            public String getUniquekey() {
                return uniquekey;
            }

            public void setUniquekey(String uniquekey) {
                this.uniquekey = uniquekey;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public String getAuthor_name() {
                return author_name;
            }

            public void setAuthor_name(String author_name) {
                this.author_name = author_name;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setQqurl(String qqurl) {
                this.qqurl = qqurl;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getClicks() {
                return clicks;
            }

            public void setClicks(String clicks) {
                this.clicks = clicks;
            }

            public String getThumbnail_pic_s() {
                return thumbnail_pic_s;
            }

            public void setThumbnail_pic_s(String thumbnail_pic_s) {
                this.thumbnail_pic_s = thumbnail_pic_s;
            }

            /**
             * s02 and s03 have getters but no setters, so only Gson's parse fills them and a row
             * built in code keeps them null.
             */
            public String getThumbnail_pic_s02() {
                return thumbnail_pic_s02;
            }

            public String getThumbnail_pic_s03() {
                return thumbnail_pic_s03;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            /**
             * Null for every row parsed from JSON, since the field is transient; only setResponse
             * fills it.
             */
            public NativeAdResponse getResponse() {
                return response;
            }

            public void setResponse(NativeAdResponse response) {
                this.response = response;
            }
        }
    }

    public abstract static class ArticleCallBack extends Callback<Article> {
        @Override
        public Article parseNetworkResponse(Response response, int id) throws Exception {
            return new Gson().fromJson(response.body().string(), Article.class);
        }
    }
}
