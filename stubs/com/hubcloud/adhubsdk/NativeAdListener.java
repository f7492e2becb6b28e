/* Stand-in for the ad network's native ad listener (see NativeAd). */
package com.hubcloud.adhubsdk;

public interface NativeAdListener {

    void onAdLoaded(NativeAdResponse response);

    void onAdFailed(int errorCode);
}
