/*
 * Tests the bottom tabs of the main screen. Taps and the tab broadcast switch which fragment is
 * shown and reload its content. A web tab's back arrow goes back one page, a destroyed screen
 * ignores tab events posted on the EventBus, and recreating the activity leaves one fragment per
 * tab.
 */
package com.valdania.pedometer.goquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valdania.pedometer.goquan.activity.MainActivity;
import com.valdania.pedometer.goquan.event.Event;
import com.valdania.pedometer.goquan.event.EventBus;
import com.valdania.pedometer.goquan.fragment.LearmFragment;
import com.valdania.pedometer.goquan.fragment.MainFragment;
import com.valdania.pedometer.goquan.fragment.ShouTuFragment;
import com.valdania.pedometer.goquan.fragment.TaskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Test
    public void tappingATabShowsItAndReloadsItsPage() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            MainActivity activity = controller.get();
            ShouTuFragment shouTu = Harness.fragment(activity, ShouTuFragment.class);
            WebView page = shouTu.getView().findViewById(R.id.wv_shoutu);
            // Loading about:blank first means the asserted URL can only come from the reload that
            // the tab tap triggers.
            page.loadUrl("about:blank");

            activity.findViewById(R.id.tab_shoutu).performClick();
            Harness.waitFor(() -> !shouTu.isHidden());

            assertTrue(Harness.fragment(activity, MainFragment.class).isHidden());
            assertEquals("http://app.stepapp.example/index.php/User/shoutu/uid/null", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void theTabBroadcastShowsThatTabAndReloadsIt() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            MainActivity activity = controller.get();
            // Waits for the launch's single category request, so that the second one can be put
            // down to the broadcast.
            Harness.waitFor(() -> Harness.requests("get_category_all").size() == 1);

            // The position travels as the string "0". Here it brings up the articles fragment and
            // reloads its categories while the home fragment hides.
            activity.sendBroadcast(new Intent(Contants.myTab).putExtra("position", "0"));
            Harness.waitFor(() -> Harness.requests("get_category_all").size() == 2);

            assertFalse(Harness.fragment(activity, LearmFragment.class).isHidden());
            assertTrue(Harness.fragment(activity, MainFragment.class).isHidden());
        }
    }

    @Test
    public void theBackArrowTakesAWebTabBackAPage() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            ShouTuFragment shouTu = Harness.fragment(controller.get(), ShouTuFragment.class);
            WebView page = shouTu.getView().findViewById(R.id.wv_shoutu);
            // Two entries let the page go back; the arrow must call goBack once, leaving the first
            // URL current.
            shadowOf(page).pushEntryToHistory("http://app.stepapp.example/index.php/User/shoutu/uid/null");
            shadowOf(page).pushEntryToHistory("http://app.stepapp.example/index.php/User/detail");

            shouTu.getView().findViewById(R.id.Tback_iv).performClick();

            assertEquals(1, shadowOf(page).getGoBackInvocations());
            assertEquals("http://app.stepapp.example/index.php/User/shoutu/uid/null", page.getUrl());
        }
    }

    @Test
    public void aClosedScreenTakesNoMoreTabEvents() throws Exception {
        // No try-with-resources: the test destroys the activity itself and then posts events.
        ActivityController<MainActivity> controller = Harness.start();
        WebView task = Harness.fragment(controller.get(), TaskFragment.class).getView().findViewById(R.id.wv_shoutu);
        WebView home = controller.get().findViewById(R.id.Mwv_shoutu);
        // Waiting for the launch's task page load first keeps that load from landing after the
        // about:blank below and hiding the result.
        Harness.waitFor(() -> shadowOf(task).getLastLoadedUrl() != null);
        task.loadUrl("about:blank");
        home.loadUrl("about:blank");
        controller.pause().stop().destroy();
        // Tab events 1 and 2 are posted after destroy; both views still reading about:blank shows
        // that neither fragment reloaded.
        for (int tab : new int[]{1, 2}) {
            Event.UpdateTabEvent event = new Event.UpdateTabEvent();
            event.setTabIndex(tab);
            EventBus.getDefault().post(event);
        }
        // Idling runs anything the events posted to the main thread before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", shadowOf(task).getLastLoadedUrl());
        assertEquals("about:blank", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void aRecreatedScreenHasEachTabOnce() throws Exception {
        try (ActivityController<MainActivity> controller = Harness.start()) {
            controller.recreate();
            // Five fragments, one per tab; a higher count would mean that fragments restored from
            // saved state were added a second time.
            assertEquals(5, controller.get().getSupportFragmentManager().getFragments().size());
        }
    }
}
