package com.kakao.ad.common.util;

/**
 * The advertising id and whether the user limits ad tracking.
 */
public final class AdIdInfo {

    private final String adId;
    private final boolean limitAdTracking;

    public AdIdInfo(final String adId, final boolean limitAdTracking) {
        this.adId = adId;
        this.limitAdTracking = limitAdTracking;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }
}
