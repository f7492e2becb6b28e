/*
 * Stand-in for the ad network's native ad loader: no ad server is reached. loadAd() answers on the
 * main thread: with a response that a caller (a test or the start) queued for this ad id, else no
 * fill (onAdFailed).
 */
package com.hubcloud.adhubsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class NativeAd {

    public static final int ERROR_NO_FILL = 3;

    private static final Map<String, LinkedList<NativeAdResponse>> QUEUED = new HashMap<>();

    private final String adId;
    private final NativeAdListener listener;

    public NativeAd(Activity activity, String adId, NativeAdListener listener) {
        this.adId = adId;
        this.listener = listener;
    }

    /** The next loadAd() for adId is filled with response. */
    public static synchronized void queue(String adId, NativeAdResponse response) {
        if (!QUEUED.containsKey(adId)) {
            QUEUED.put(adId, new LinkedList<NativeAdResponse>());
        }
        QUEUED.get(adId).add(response);
    }

    private static synchronized NativeAdResponse next(String adId) {
        LinkedList<NativeAdResponse> queued = QUEUED.get(adId);
        return queued == null ? null : queued.poll();
    }

    public void loadAd() {
        final NativeAdResponse response = next(adId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    listener.onAdLoaded(response);
                } else {
                    listener.onAdFailed(ERROR_NO_FILL);
                }
            }
        });
    }
}
