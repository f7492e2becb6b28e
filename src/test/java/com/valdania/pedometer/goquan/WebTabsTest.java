/*
 * Tests the web tabs and the launch's edition check. Forced and optional update dialogs and a
 * failed check each end with the task page loaded. Each web tab's client keeps app-host links in
 * its own view and sends other links out as intents. The home page's GoquanBridge methods switch
 * tabs, open pages, start a group join and share. The server's edition fields and
 * XUtils.isMustUpdate are static state shared by all tests, so noUpdate puts them back after each
 * one. The last test checks how the walk figures depend on the stored gender.
 */
package com.valdania.pedometer.goquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valdania.pedometer.goquan.activity.MainActivity;
import com.valdania.pedometer.goquan.event.Event;
import com.valdania.pedometer.goquan.event.EventBus;
import com.valdania.pedometer.goquan.fragment.MainFragment;
import com.valdania.pedometer.goquan.fragment.ShouTuFragment;
import com.valdania.pedometer.goquan.fragment.TaskFragment;
import com.valdania.pedometer.goquan.fragment.WithDrawalFragment;
import com.valdania.pedometer.goquan.utils.PreferenceData;
import com.valdania.pedometer.goquan.utils.WalkUtils;
import com.valdania.pedometer.goquan.utils.XUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {

    private static final String TASK_PAGE = "http://app.stepapp.example/index.php/Task/index/uid/null";

    @After
    public void noUpdate() throws Exception {
        Harness.server().latestEdition = 1;
        XUtils.isMustUpdate = false;
    }

    /** Starts the app with a newer edition out (must: "1" forced, "0" optional) and waits for its dialog. */
    private static ActivityController<MainActivity> startWithUpdate(String must) throws Exception {
        Harness.server().latestEdition = 2;
        Harness.server().mustDownload = must;
        ActivityController<MainActivity> controller = Harness.start();
        // The dialog with a draft_ok button is the update dialog; waiting on that view, not on any
        // dialog, passes over other dialogs shown first.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.draft_ok) != null);
        return controller;
    }

    private static String taskPage(MainActivity activity) {
        WebView page = Harness.fragment(activity, TaskFragment.class).getView().findViewById(R.id.wv_shoutu);
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Calls a method of the home page's GoquanBridge as the page's JavaScript would. */
    private static void bridge(MainActivity activity, String name, String... args) throws Exception {
        // getJavascriptInterface returns the object the page added under that name. getMethods
        // lists only public methods, and every one with the name is invoked, so an overload with a
        // different argument count would throw.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.Mwv_shoutu)).getJavascriptInterface("GoquanBridge");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // A reflective call on a public method of a non-public class throws
                // IllegalAccessException from another package unless access is forced.
                method.setAccessible(true);
                method.invoke(bridge, (Object[]) args);
            }
        }
    }

    @Test
    public void aForcedUpdateDownloadsOnOkAndLoadsTheTaskPage() throws Exception {
        try (ActivityController<MainActivity> controller = startWithUpdate("1")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The title joins the dialog's heading and its note with a line break.
            assertEquals("发现新版本\n修复了已知问题", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
            dialog.findViewById(R.id.draft_ok).performClick();

            // Confirming a forced update opens the download link with ACTION_VIEW; the task page
            // still loads and the dialog closes.
            Intent download = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://download.stepapp.example/goquan.apk", download.getDataString());
            assertEquals(TASK_PAGE, taskPage(controller.get()));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void cancellingAnOptionalUpdateLoadsTheTaskPageAndIsRemembered() throws Exception {
        try (ActivityController<MainActivity> controller = startWithUpdate("0")) {
            ShadowDialog.getLatestDialog().findViewById(R.id.draft_cancel).performClick();
            // Cancelling an optional update sets XUtils.isMustUpdate to true, loads the task page
            // and starts no activity.
            assertTrue(XUtils.isMustUpdate);
            assertEquals(TASK_PAGE, taskPage(controller.get()));
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }

    @Test
    public void withNoUpdateTheTaskPageLoads() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            Harness.waitFor(() -> TASK_PAGE.equals(taskPage(controller.get())));
            // The latest dialog is not the update dialog, since it has no draft_ok view.
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.draft_ok) == null);
        }
    }

    @Test
    public void aFailedVersionCheckStillLoadsTheTaskPage() throws Exception {
        // Only the edition check fails; the other requests still reach the server.
        OkHttpUtils.initClient(Harness.server().client().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals("/check_edition.php")) {
                throw new IOException("down");
            }
            return chain.proceed(chain.request());
        }).build());
        // Built directly, because Harness.start would replace the failing client with the server's
        // own.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            Harness.waitFor(() -> TASK_PAGE.equals(taskPage(controller.get())));
        }
    }

    /** Each web tab keeps its bridge to the app's own pages: links elsewhere open outside it, and none loads twice. */
    @Test
    public void linksOffTheAppHostOpenOutsideTheBridgedPages() throws Exception {
        String appLink = "http://app.stepapp.example/index.php/User/detail";
        try (ActivityController<MainActivity> controller = Harness.start()) {
            Harness.waitFor(() -> TASK_PAGE.equals(taskPage(controller.get())));
            // The home fragment's web view has its own id, Mwv_shoutu, while the other three tabs
            // each find wv_shoutu in their own layout.
            for (Class<? extends Fragment> tab : Arrays.asList(MainFragment.class, TaskFragment.class, ShouTuFragment.class, WithDrawalFragment.class)) {
                WebView page = Harness.fragment(controller.get(), tab).getView().findViewById(tab == MainFragment.class ? R.id.Mwv_shoutu : R.id.wv_shoutu);
                WebViewClient client = shadowOf(page).getWebViewClient();
                // Both links are taken over: the app-host one is loaded in the same view, as the
                // last loaded URL shows, and the other leaves as a started activity.
                // getNextStartedActivity removes the intent it returns, so each pass checks its
                // own tab's intent.
                assertTrue(client.shouldOverrideUrlLoading(page, appLink));
                assertTrue(client.shouldOverrideUrlLoading(page, "http://other.example/page"));
                assertEquals(appLink, shadowOf(page).getLastLoadedUrl());
                assertEquals("http://other.example/page", shadowOf(controller.get()).getNextStartedActivity().getDataString());
            }
        }
    }

    @Test
    public void changeTabFromAPageSwitchesTheTab() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            // Index 1 brings up the task fragment; the second argument is empty.
            bridge(controller.get(), "changeTab", "1", "");
            Harness.waitFor(() -> !Harness.fragment(controller.get(), TaskFragment.class).isHidden());
        }
    }

    @Test
    public void openWebH5OpensARelativeUrlOnTheAppHost() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            // A relative path is put after the app host's index.php base, and the title goes along
            // as an extra.
            bridge(controller.get(), "openWebH5", "Task/detail/id/3", "详情");
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals("http://app.stepapp.example/index.php/Task/detail/id/3", intent.getStringExtra("url"));
            assertEquals("详情", intent.getStringExtra("title"));
        }
    }

    @Test
    public void openQQStartsQQsJoinGroupPageAndSaysWhenItCannot() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            bridge(controller.get(), "openQQ", "k7Group");
            // The group key is the last query value of the started intent's data, percent-encoded:
            // %26 is & and %3D is =, so the data ends with &k=k7Group.
            assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().endsWith("%26k%3Dk7Group"));
            // With activity checking on, starting an intent that no installed activity handles
            // throws, and joinQQGroup then returns false instead of failing.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            assertFalse(Harness.fragment(controller.get(), MainFragment.class).joinQQGroup("k7Group"));
        }
    }

    /**
     * Counts each ShareEvent posted to it through onEvent.
     */
    public static class ShareCounter {
        public int shares;

        public void onEvent(Event.ShareEvent event) {
            shares++;
        }
    }

    @Test
    public void shareHandsTheLinkToWeChatAndPostsShareEvent() throws Exception {
        ShareCounter counter = new ShareCounter();
        // Registered before the launch and taken off in finally, because the default EventBus is a
        // single shared instance and would keep the counter for later tests.
        EventBus.getDefault().register(counter, Event.ShareEvent.class);
        try (ActivityController<MainActivity> controller = Harness.start()) {
            bridge(controller.get(), "share", "7", "走一走", "每天一万步", "http://img.example/7.jpg", "http://wx.example/7", "http://qq.example/7");
            // The started intent wraps the share intent under EXTRA_INTENT. Its text is the fifth
            // argument and its subject the second, and one ShareEvent must be posted.
            Intent shared = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("http://wx.example/7", shared.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("走一走", shared.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(1, counter.shares);
        } finally {
            EventBus.getDefault().unregister(counter, Event.ShareEvent.class);
        }
    }

    @Test
    public void walkFiguresDependOnGender() {
        // With no gender stored, 10000 steps give 224, the same as with 女 stored, while 男 gives
        // 314. The distance for 10000 steps is 5.10 kilometres, 0.51 metres a step, checked with 女
        // stored.
        assertEquals("224", WalkUtils.getEnergy("10000"));
        PreferenceData.getInstance().setGender("男");
        assertEquals("314", WalkUtils.getEnergy("10000"));
        PreferenceData.getInstance().setGender("女");
        assertEquals("224", WalkUtils.getEnergy("10000"));
        assertEquals("5.10", WalkUtils.getKilometer("10000"));
    }
}
