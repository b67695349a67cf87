/*
 * Event subclass with no extra fields that reports the name "AppLaunch".
 */
package com.kakao.ad.common.event;

public class AppLaunchEvent extends Event {

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "AppLaunch";

}
