/*
 * Gson model of an article category, an id and a name, with a callback that parses a whole
 * response body as a JSON array of them.
 */
package com.valdania.pedometer.goquan.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.util.List;

import okhttp3.Response;

/** An article category: article.php a=get_category_all answers a JSON array of them. */
public class Category {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public abstract static class CategoryListCallBack extends Callback<List<Category>> {
        @Override
        public List<Category> parseNetworkResponse(Response response, int id) throws Exception {
            // The anonymous TypeToken subclass keeps List<Category> past erasure, so Gson builds
            // Category elements rather than maps.
            return new Gson().fromJson(response.body().string(), new TypeToken<List<Category>>() {
            }.getType());
        }
    }
}
