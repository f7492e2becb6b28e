package com.valdania.pedometer.goquan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.valdania.pedometer.goquan.activity.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import appserver.AppServer;

/** The tests' one helper: the app server stand-in, the start, and waiting for answers. */
public class Harness {

    private static AppServer server;

    public static AppServer server() throws Exception {
        if (server == null) {
            server = new AppServer();
        }
        return server;
    }

    /** Starts MainActivity with every request going to the app server stand-in. */
    public static ActivityController<MainActivity> start() throws Exception {
        server().requests.clear();
        OkHttpUtils.initClient(server.client());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until done, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The requests that the app server got with that value of "a" (or path). */
    public static List<Map<String, String>> requests(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> request : new ArrayList<>(server.requests)) {
            if (action.equals(request.get("a")) || action.equals(request.get("path"))) {
                found.add(request);
            }
        }
        return found;
    }
}
