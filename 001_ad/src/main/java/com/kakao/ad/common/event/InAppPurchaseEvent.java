/*
 * Event subclass without extra fields whose event name is "InAppPurchase".
 */
package com.kakao.ad.common.event;

public class InAppPurchaseEvent extends Event {

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "InAppPurchase";

}
