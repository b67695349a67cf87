package com.kakao.ad.common.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.kakao.ad.tracker.ErrorCode;
import com.kakao.ad.tracker.TrackerException;

import java.io.IOException;

/**
 * Reads the advertising id from Google Play services. Must not be called on the main thread.
 */
public final class AdIdProvider {

    private AdIdProvider() {
    }

    /**
     * The client's IOException passes through; any other failure of it (Play services missing or
     * needing repair, a call on the main thread) becomes a TrackerException.
     */
    public static AdIdInfo getAdIdInfo(final Context context) throws IOException, TrackerException {
        try {
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return new AdIdInfo(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (final GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException
                | RuntimeException e) {
            throw new TrackerException(ErrorCode.SDK_EXCEPTION, e.toString());
        }
    }
}
