/*
 * Tests the articles tab through what its list shows and what the server recorded: category tabs
 * and the pick menu, pull-to-refresh and load-more with the page number kept in the catepage
 * database, the reset on a new day, the error toast, the rows placed in a short page, answers that
 * land after the screen is gone, and the relative time text. articles() opens the tab and waits
 * until both laid-out lists have their first page. list(), key(), footer() and types() read a
 * list, pullDown() fakes a drag, and held() with leave() keeps answers back until the screen is
 * destroyed.
 */
package com.valdania.pedometer.goquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hubcloud.adhubsdk.NativeAd;
import com.hubcloud.adhubsdk.NativeAdResponse;
import com.valdania.pedometer.goquan.activity.MainActivity;
import com.valdania.pedometer.goquan.adapter.TabAdapter;
import com.valdania.pedometer.goquan.bean.Article;
import com.valdania.pedometer.goquan.bean.CateData;
import com.valdania.pedometer.goquan.fragment.LearmFragment;
import com.valdania.pedometer.goquan.utils.DbUtils;
import com.valdania.pedometer.goquan.utils.PreferenceData;
import com.valdania.pedometer.goquan.utils.XUtils;
import com.valdania.pedometer.goquan.xlistview.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import appserver.AppServer;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * Taps the articles tab and returns the first category's list once the pages of both lists that
     * it lays out are in. The tap also
     * reloads the categories: that answer is let in before the tab is first laid out, so that the
     * tab's lists load once.
     */
    static XListView articles(MainActivity activity) throws Exception {
        activity.findViewById(R.id.tab_learn).performClick();
        // Loops at most 1000 times at 10 ms, about ten seconds, until the server has seen two
        // category requests, the launch's and the tap's. It only sleeps and never idles the main
        // looper, and it goes on without failing if the count stays below two.
        for (int i = 0; i < 1000 && Harness.requests("get_category_all").size() < 2; i++) {
            Thread.sleep(10);
        }
        // The pause gives the category answer time to come back on the network thread, so the next
        // idle of the looper handles it before the tab's pager is laid out.
        Thread.sleep(300);
        Harness.waitFor(() -> list(activity, 0) != null && !Harness.requests("get_article_list").isEmpty());
        XListView list = list(activity, 0);
        // A count above 2 means at least one article between the header at position 0 and the
        // footer at the last position; the other branch lets an empty first page through once the
        // footer shows its end-of-list text.
        Harness.waitFor(() -> list.getAdapter().getCount() > 2 || "没有更多了".equals(((TextView) footer(list)).getText().toString()));
        // Two page requests, one for each list the pager lays out: the one at position 0 and, with
        // the pager's default of one page kept beside the current one, the one at position 1.
        Harness.waitFor(() -> Harness.requests("get_article_list").size() == 2);
        // The second list's answer may still be on the network thread; sleeping and then idling
        // hands it to the main thread before the caller reads anything.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The list of the category at that pager position, or null before it is made. */
    static XListView list(MainActivity activity, int position) {
        // The tag is the pager adapter's name for the fragment at a position, built from the
        // pager's view id and the position, so a null lookup means that page has not been made
        // yet.
        Fragment tab = Harness.fragment(activity, LearmFragment.class).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return tab == null ? null : (XListView) tab.getView().findViewById(R.id.xlistview);
    }

    /**
     * Position 0 is the header, so position 1 is the first article and count minus 2 is the last.
     */
    static String key(XListView list, int position) {
        return ((Article.ResultBean.DataBean) list.getItemAtPosition(position)).getUniquekey();
    }

    static int page() {
        // createDb comes first so the query below runs against the catepage database; get(0)
        // throws when category 1 has no saved row yet.
        DbUtils.createDb(RuntimeEnvironment.getApplication(), "catepage");
        return DbUtils.getQueryByWhere(CateData.class, "cateid", new String[]{"1"}).get(0).getCurpage();
    }

    /**
     * The last adapter position is the footer; the tests read its text and click it to load more.
     */
    static View footer(XListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static void pullDown(XListView list) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y 0, then move and release at y 600, all at x 10 and time 0, handed straight
            // to onTouchEvent: a 600-pixel drag of the header, which the list takes as a pull to
            // refresh.
            list.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 0 : 600, 0));
        }
    }

    @Test
    public void categoriesBecomeTitledTabsAndTheMenuPicksOne() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            MainActivity activity = controller.get();
            articles(activity);
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            // The categories give three tabs, and the tab at index 1 must carry its category's
            // title.
            assertEquals(3, tabs.getTabCount());
            assertEquals("健康", tabs.getTabAt(1).getText());

            activity.findViewById(R.id.add_more).performClick();
            // The shadow application keeps the latest PopupWindow shown, here the menu that
            // add_more opened.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            GridView grid = menu.getContentView().findViewById(R.id.gridview);
            assertEquals("运动", grid.getAdapter().getItem(2));
            // Clicking grid item 2 must move both the pager and the tab strip to index 2.
            grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);

            assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals(2, tabs.getSelectedTabPosition());
        }
    }

    @Test
    public void refreshPutsTheNextPageOnTopLoadMoreAppendsAndThePageIsKept() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            XListView list = articles(controller.get());
            // Traced through the keys: the first page starts at 101 and one fetch leaves the kept
            // page at 1. The refresh puts the page starting at 109 on top, load-more appends the
            // one ending at 124, and after these three fetches the kept page is 3.
            assertEquals("101", key(list, 1));
            assertEquals(1, page());

            pullDown(list);
            Harness.waitFor(() -> "109".equals(key(list, 1)));
            footer(list).performClick();
            Harness.waitFor(() -> "124".equals(key(list, list.getAdapter().getCount() - 2)));
            assertEquals(3, page());
        }
        // A second launch in the same test sees the kept page: its first article request carries
        // curpage 3, the answer has no rows, and the count of 2 is just the header and the footer.
        try (ActivityController<MainActivity> controller = Harness.start()) {
            XListView list = articles(controller.get());
            assertEquals("3", Harness.requests("get_article_list").get(0).get("curpage"));
            Harness.waitFor(() -> "没有更多了".equals(((TextView) footer(list)).getText().toString()));
            assertEquals(2, list.getAdapter().getCount());
        }
    }

    @Test
    public void aNewDayAsksForTheFirstPageAgain() throws Exception {
        // An old saved date and a kept page of 2 for category 1 set up a launch on a later day;
        // the first request must then ask for curpage 0, and the saved date must become today's.
        PreferenceData.getInstance().setCURDATE("2000-01-01");
        // createDb selects the catepage database so the insert lands where page() and the app read
        // it.
        DbUtils.createDb(RuntimeEnvironment.getApplication(), "catepage");
        CateData kept = new CateData();
        kept.setCateid("1");
        kept.setCurpage(2);
        DbUtils.insert(kept);
        try (ActivityController<MainActivity> controller = Harness.start()) {
            XListView list = articles(controller.get());
            assertEquals("0", Harness.requests("get_article_list").get(0).get("curpage"));
            assertEquals("101", key(list, 1));
            assertEquals(XUtils.getStringDate(), PreferenceData.getInstance().getCURDATE());
        }
    }

    @Test
    public void aFailingServerShowsTheNetworkErrorToast() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            XListView list = articles(controller.get());
            // Every later call fails inside this interceptor before reaching the server; the next
            // Harness.start puts the server's client back.
            OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
                throw new IOException("down");
            }).build());
            pullDown(list);
            String error = RuntimeEnvironment.getApplication().getString(R.string.v_net_error);
            Harness.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // After the failed refresh the list keeps its rows, still starting at key 101.
            assertEquals("101", key(list, 1));
        }
    }

    /** The types of the list's rows, in order. */
    static String types(XListView list) {
        StringBuilder types = new StringBuilder();
        // Runs from 1 to count minus 2, so the header and footer rows are skipped.
        for (int position = 1; position < list.getAdapter().getCount() - 1; position++) {
            types.append(((Article.ResultBean.DataBean) list.getItemAtPosition(position)).getType());
        }
        return types.toString();
    }

    @Test
    public void aShortFirstPageTakesBothAdsWithinIt() throws Exception {
        // With three articles a page the first page is short; the same response is queued under
        // both ids, so each one has an answer.
        Harness.server().pageSize = 3;
        NativeAdResponse ad = new NativeAdResponse(Collections.singletonList("http://ads.example/a.jpg"), "http://ads.example/landing");
        NativeAd.queue("4841", ad);
        NativeAd.queue("4920", ad);
        try (ActivityController<MainActivity> controller = Harness.start()) {
            String shown = types(articles(controller.get())) + " " + types(list(controller.get(), 1));
            // The pattern needs two digits, a 3, a digit and a 4 in a row. \d never matches the
            // space that joins the two lists, so the match must sit within one list. The shown
            // string is the failure message.
            assertTrue(shown, shown.matches(".*\\d\\d3\\d4.*"));
        } finally {
            // The server lives in a static field of Harness and outlasts this test, so its page
            // size is put back even when the test fails.
            Harness.server().pageSize = AppServer.PAGE_SIZE;
        }
    }

    /** A client whose answers wait until the gate opens, then come or fail. */
    static OkHttpClient held(CountDownLatch gate, boolean fail) throws Exception {
        // The interceptor runs on the call's network thread, so each request blocks there, not on
        // the main thread, until the gate opens; an interrupt while waiting becomes an IOException
        // like any network failure.
        return Harness.server().client().newBuilder().addInterceptor(chain -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (fail) {
                throw new IOException("down");
            }
            return chain.proceed(chain.request());
        }).build();
    }

    /** Leaves the screen, then lets the held answers in. */
    static void leave(ActivityController<MainActivity> controller, CountDownLatch gate) throws Exception {
        // The activity is fully destroyed before the gate opens, so every held answer or error
        // arrives after the screen is gone. The sleep lets the network threads finish, and the
        // idle runs whatever they posted to the main thread, where a crash would fail the test.
        controller.pause().stop().destroy();
        gate.countDown();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ▼ waits for the categories, and answers or errors that come after the screen is left are dropped. */
    @Test
    public void answersThatComeAfterTheScreenIsLeftAreDropped() throws Exception {
        // Edition 2 makes the launch's edition check answer with an update, so that answer is held
        // and dropped too; it goes back to 1 in finally because the server is shared.
        Harness.server().latestEdition = 2;
        try {
            // Runs once with answers that come and once with errors.
            for (boolean fail : new boolean[]{false, true}) {
                CountDownLatch gate = new CountDownLatch(1);
                OkHttpUtils.initClient(held(gate, fail));
                // Built directly rather than through Harness.start, which would put the server's
                // client back in place of the held one; the add_more tap comes before any category
                // answer.
                ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
                controller.get().findViewById(R.id.add_more).performClick();
                leave(controller, gate);

                controller = Harness.start();
                // The second round opens the articles normally, then holds back a refresh and an
                // item tap.
                XListView list = articles(controller.get());
                gate = new CountDownLatch(1);
                OkHttpUtils.initClient(held(gate, fail));
                pullDown(list);
                list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
                leave(controller, gate);
            }
        } finally {
            Harness.server().latestEdition = 1;
        }
    }

    /** Tapped before its answers come: the first page's answer arrives after the categories are reloaded and the page is made anew. */
    @Test
    public void aFirstPageThatComesAfterTheReloadShowsEachArticleOnce() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            MainActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            Harness.waitFor(() -> pager.getAdapter() != null);
            CountDownLatch categories = new CountDownLatch(1);
            CountDownLatch firstPages = new CountDownLatch(1);
            AtomicInteger pages = new AtomicInteger();
            // Counts each article request as it enters the interceptor. Only the first two wait on
            // firstPages, while every category request waits on categories.
            OkHttpUtils.initClient(Harness.server().client().newBuilder().addInterceptor(chain -> {
                String action = chain.request().url().queryParameter("a");
                try {
                    if ("get_category_all".equals(action)) {
                        categories.await();
                    } else if ("get_article_list".equals(action) && pages.getAndIncrement() < 2) {
                        firstPages.await();
                    }
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return chain.proceed(chain.request());
            }).build());

            activity.findViewById(R.id.tab_learn).performClick();
            // The tap sends the category reload, which is held, and two page requests for the
            // pages already made, which are held too.
            Harness.waitFor(() -> pages.get() == 2);
            categories.countDown();
            // Once the reloaded categories are let in, the pages are made anew and send two more
            // requests, numbers 3 and 4, which pass straight through.
            Harness.waitFor(() -> pages.get() == 4);
            firstPages.countDown();
            // The server records a request only when it arrives, so four recorded means the two
            // held first-page requests have now gone through; the sleep and the idle deliver their
            // answers.
            Harness.waitFor(() -> Harness.requests("get_article_list").size() == 4);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();

            XListView list = list(activity, 0);
            assertEquals("101", key(list, 1));
            // One page's rows plus header and footer: the late answer for the replaced page adds
            // nothing, so no article is listed twice.
            assertEquals(AppServer.PAGE_SIZE + 2, list.getAdapter().getCount());
        }
    }

    @Test
    public void timeTextCountsBackInItsLargestUnit() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        long day = 24 * 60 * minute;
        // Null passes through as null, and unparseable text falls back to the same just-now text
        // as thirty seconds ago.
        assertNull(TabAdapter.getTimeFormatText(null));
        assertEquals("刚刚", TabAdapter.getTimeFormatText("not a date"));
        assertEquals("刚刚", TabAdapter.getTimeFormatText(format.format(new Date(now - 30 * 1000L))));
        // The formatted time drops the milliseconds, which can move the parsed time up to a second
        // later; the extra five seconds keep the gap above three minutes, and the extra minute on
        // the two-day case does the same.
        assertEquals("3分钟前", TabAdapter.getTimeFormatText(format.format(new Date(now - 3 * minute - 5000))));
        // The unit is the largest that fits and the count is rounded down: 150 minutes is 2.5
        // hours and reads as 2 hours, 40 days reads as one month, and 400 days as one year.
        assertEquals("2个小时前", TabAdapter.getTimeFormatText(format.format(new Date(now - 150 * minute))));
        assertEquals("2天前", TabAdapter.getTimeFormatText(format.format(new Date(now - 2 * day - minute))));
        assertEquals("1个月前", TabAdapter.getTimeFormatText(format.format(new Date(now - 40 * day))));
        assertEquals("1年前", TabAdapter.getTimeFormatText(format.format(new Date(now - 400 * day))));
    }
}
