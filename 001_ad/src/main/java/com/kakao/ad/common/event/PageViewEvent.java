/*
 * Event subclass without extra fields whose event name is "PageView".
 */
package com.kakao.ad.common.event;

public class PageViewEvent extends Event {

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "PageView";

}
