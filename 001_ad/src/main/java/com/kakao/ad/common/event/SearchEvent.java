/*
 * Event subclass named "Search" whose public query string is serialized along with eventData.
 */
package com.kakao.ad.common.event;

public class SearchEvent extends Event {

    public String query;

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "Search";

}
