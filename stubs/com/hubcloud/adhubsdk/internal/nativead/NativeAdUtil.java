/*
 * Stand-in for the ad network's click tracking: no ad server is told. A tap on the registered view
 * calls onAdWasClicked(). It listens for the click that a list reports on its row, so the tap is not
 * taken from the list.
 */
package com.hubcloud.adhubsdk.internal.nativead;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.hubcloud.adhubsdk.NativeAdResponse;

public class NativeAdUtil {

    public static void registerTracking(NativeAdResponse response, View view, final NativeAdEventListener listener) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    listener.onAdWasClicked();
                }
                super.sendAccessibilityEvent(host, eventType);
            }
        });
    }
}
