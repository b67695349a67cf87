/*
 * Install event named "AppInstall" whose public referrer field is serialized by JsonModel along
 * with eventData.
 */
package com.kakao.ad.common.event;

public class AppInstallEvent extends Event {

    public String referrer;

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "AppInstall";

}
