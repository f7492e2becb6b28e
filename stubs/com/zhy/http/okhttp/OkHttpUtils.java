/*
 * Replacement for the OkHttpUtils library (not served by any registry here): only the members the
 * app calls. GET requests go out through okhttp3; the answer is parsed on okhttp's worker thread by
 * the callback, whose onResponse or onError then runs on the main thread. A failed call or a
 * non-2xx answer is onError.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpClient client = new OkHttpClient();

    /** Every later request goes through this client. */
    public static void initClient(OkHttpClient okHttpClient) {
        // Each call here replaces the client used by later requests, whereas the library's
        // initClient sets up its single instance only while none exists yet and returns that
        // instance.
        client = okHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private final Request.Builder request = new Request.Builder();
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        public GetBuilder addParams(String name, String value) {
            params.put(name, value);
            return this;
        }

        /**
         * Returns the same builder, whereas the library's build() gives a RequestCall on which
         * execute is then called.
         */
        public GetBuilder build() {
            return this;
        }

        public <T> void execute(final Callback<T> callback) {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
            client.newCall(request.url(httpUrl.build()).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    error(callback, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        // The request id passed to the callback is always 0 here, and the
                        // library's onBefore and onAfter hooks are never called.
                        final T result = callback.parseNetworkResponse(response, 0);
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        error(callback, call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    private static void error(final Callback<?> callback, final Call call, final Exception e) {
        onMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
