/*
 * Stand-in for the app's own server (the api.* and app.* hosts that the app calls): a small HTTP
 * server on a local port, answering from the sample data file beside it (sample.json). No accounts
 * and no web pages. client() gives an OkHttpClient that sends every request, whatever its host, to
 * it; the start and the tests hand that to OkHttpUtils.initClient.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppServer {

    public static final int PAGE_SIZE = 8;

    private final JsonObject data;
    private final HttpServer server;

    /** Every request's query parameters, with its "path", in the order they came. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The newest edition, and "1" when updating to it is a must: from the sample data, and settable. */
    public volatile int latestEdition;
    public volatile String mustDownload;
    /** Articles per page: PAGE_SIZE, and settable. */
    public volatile int pageSize = PAGE_SIZE;

    public AppServer() throws IOException {
        data = new JsonParser().parse(new InputStreamReader(AppServer.class.getResourceAsStream("sample.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        latestEdition = data.getAsJsonObject("edition").get("latest").getAsInt();
        mustDownload = data.getAsJsonObject("edition").get("mustdownload").getAsString();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                params.put("path", exchange.getRequestURI().getPath());
                requests.add(params);
                String answer = answer(params);
                byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A client whose every request goes to this server. */
    public OkHttpClient client() {
        final InetSocketAddress address = server.getAddress();
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl url = chain.request().url().newBuilder().scheme("http")
                        .host(address.getAddress().getHostAddress()).port(address.getPort()).build();
                Request request = chain.request().newBuilder().url(url).build();
                return chain.proceed(request);
            }
        }).build();
    }

    private String answer(Map<String, String> params) {
        String action = String.valueOf(params.get("a"));
        switch (params.get("path")) {
            case "/article.php":
                if (action.equals("get_category_all")) {
                    return data.get("categories").toString();
                } else if (action.equals("get_article_list")) {
                    return articles(params.get("cate_id"), Integer.parseInt(params.get("curpage")));
                } else if (action.equals("get_share_url")) {
                    JsonObject share = new JsonObject();
                    share.addProperty("wxurl", data.get("share").getAsString() + params.get("art_id") + "/to/wx");
                    share.addProperty("qqurl", data.get("share").getAsString() + params.get("art_id") + "/to/qq");
                    return share.toString();
                }
                return null;
            case "/ad.php":
                return action.equals("tongji") ? "{\"code\":200}" : null;
            case "/check_edition.php":
                return edition(Integer.parseInt(params.get("edition")));
            default:
                return null;
        }
    }

    /** The curpage'th page of the category's articles, and the page to ask for next. */
    private String articles(String cateId, int curpage) {
        JsonArray page = new JsonArray();
        int index = 0;
        for (JsonElement article : data.getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("cate").getAsString().equals(cateId) && index++ / pageSize == curpage) {
                page.add(article);
            }
        }
        JsonObject result = new JsonObject();
        result.add("data", page);
        JsonObject answer = new JsonObject();
        answer.addProperty("curpage", page.size() == 0 ? curpage : curpage + 1);
        answer.add("result", result);
        return answer.toString();
    }

    private String edition(int edition) {
        JsonObject update = new JsonObject();
        update.addProperty("is_update", edition < latestEdition ? "1" : "0");
        update.addProperty("mustdownload", mustDownload);
        update.add("linkurl", data.getAsJsonObject("edition").get("linkurl"));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.add("info", data.getAsJsonObject("edition").get("info"));
        answer.add("data", update);
        return answer.toString();
    }

    private static Map<String, String> params(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
