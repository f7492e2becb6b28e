/*
 * Gson model of the version-check answer: a code and an info message, and a data block whose flags
 * and link say whether to update, whether the update is required, and where to get it;
 * VersionCallBack parses a response body into it.
 */
package com.valdania.pedometer.goquan.bean;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/** The answer to check_edition.php: whether a newer version is out, and where. */
public class Version {

    private int code;
    private String info;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * is_update and mustdownload stay strings as the JSON sends them, so callers compare their
         * text rather than a boolean.
         */
        private String is_update;
        private String mustdownload;
        private String linkurl;

        public String getIs_update() {
            return is_update;
        }

        public String getMustdownload() {
            return mustdownload;
        }

        public String getLinkurl() {
            return linkurl;
        }
    }

    public abstract static class VersionCallBack extends Callback<Version> {
        @Override
        public Version parseNetworkResponse(Response response, int id) throws Exception {
            return new Gson().fromJson(response.body().string(), Version.class);
        }
    }
}
