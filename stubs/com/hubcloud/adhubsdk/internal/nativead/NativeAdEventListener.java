/* Stand-in for the ad network's ad event listener (see NativeAdUtil). */
package com.hubcloud.adhubsdk.internal.nativead;

public interface NativeAdEventListener {

    void onAdWasClicked();

    void onAdWillLeaveApplication();
}
