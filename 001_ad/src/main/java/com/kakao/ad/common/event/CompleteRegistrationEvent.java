/*
 * Event subclass without extra fields whose event name is "CompleteRegistration".
 */
package com.kakao.ad.common.event;

public class CompleteRegistrationEvent extends Event {

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "CompleteRegistration";

}
