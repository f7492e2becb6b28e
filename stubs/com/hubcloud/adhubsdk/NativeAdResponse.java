/* Stand-in for the ad network's native ad (see NativeAd): its images and where a tap leads. */
package com.hubcloud.adhubsdk;

import java.util.List;

public class NativeAdResponse {

    private final List<String> imageUrls;
    private final String landingPageUrl;

    public NativeAdResponse(List<String> imageUrls, String landingPageUrl) {
        this.imageUrls = imageUrls;
        this.landingPageUrl = landingPageUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }
}
