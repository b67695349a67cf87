/*
 * Event subclass without extra fields whose event name is "ViewCart".
 */
package com.kakao.ad.common.event;

public class ViewCartEvent extends Event {

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "ViewCart";

}
