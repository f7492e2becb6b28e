/*
 * Hosts five tab fragments in one container and switches between them by hiding the shown one and
 * showing the chosen one. onCreate adds all five at once, hides every one but the home tab, wires
 * each bottom-bar button to onClick and listens for the myTab broadcast, so bar taps and
 * broadcasts both end in selectTab. selectTab keeps current as the one visible fragment and posts
 * an UpdateTabEvent with the index on the app's event bus. onCreate also starts StepService.
 */
package com.valdania.pedometer.goquan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.valdania.pedometer.goquan.Contants;
import com.valdania.pedometer.goquan.R;
import com.valdania.pedometer.goquan.event.Event;
import com.valdania.pedometer.goquan.event.EventBus;
import com.valdania.pedometer.goquan.fragment.LearmFragment;
import com.valdania.pedometer.goquan.fragment.MainFragment;
import com.valdania.pedometer.goquan.fragment.ShouTuFragment;
import com.valdania.pedometer.goquan.fragment.TaskFragment;
import com.valdania.pedometer.goquan.fragment.WithDrawalFragment;
import com.valdania.pedometer.goquan.service.StepService;

/** The five tabs over a bottom bar; one fragment is shown at a time, home first. */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * TAB_IDS and fragments are parallel arrays, so index i names both a bar button and its
     * fragment; 2 is the middle tab, MainFragment.
     */
    private static final int HOME = 2;
    private static final int[] TAB_IDS = {R.id.tab_learn, R.id.tab_task, R.id.tab_main, R.id.tab_shoutu, R.id.tab_withdrawal};

    private final Fragment[] fragments = {new LearmFragment(), new TaskFragment(), new MainFragment(), new ShouTuFragment(), new WithDrawalFragment()};
    private RadioGroup tabs;
    /**
     * The index of the one fragment not hidden; selectTab hides it before showing the next.
     */
    private int current = HOME;

    /** The web pages' changeTab: extra "position" is the tab to show. */
    private final BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read as a string, so parseInt throws on a missing or non-numeric value,
            // and an index outside 0..4 fails on the array lookups in selectTab.
            selectTab(Integer.parseInt(intent.getStringExtra("position")));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew each time: fragments restored from a saved state would stack under them.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        tabs = findViewById(R.id.main_tabs);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.main_content, fragments[i]);
            // Every fragment is added once here, so later switches only hide and show and no
            // fragment is recreated.
            if (i != HOME) {
                transaction.hide(fragments[i]);
            }
            findViewById(TAB_IDS[i]).setOnClickListener(this);
        }
        transaction.commit();
        // Marks the home button so the bar matches the one fragment left shown.
        tabs.check(TAB_IDS[HOME]);
        // Registered here and unregistered in onDestroy, so broadcasts reach only a live activity.
        registerReceiver(tabReceiver, new IntentFilter(Contants.myTab));
        startService(new Intent(this, StepService.class));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tabReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A view whose id is not in TAB_IDS selects nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    /** Shows the tab's fragment in place of the shown one, and asks that tab to reload. */
    private void selectTab(int index) {
        tabs.check(TAB_IDS[index]);
        // Hiding current before showing the new one keeps exactly one fragment visible; picking
        // the tab already shown hides and shows the same fragment, which ends shown.
        getSupportFragmentManager().beginTransaction().hide(fragments[current]).show(fragments[index]).commit();
        current = index;
        // Posted on every selection, even of the tab already shown, so its subscribers act on each
        // tap.
        Event.UpdateTabEvent event = new Event.UpdateTabEvent();
        event.setTabIndex(index);
        EventBus.getDefault().post(event);
    }
}
