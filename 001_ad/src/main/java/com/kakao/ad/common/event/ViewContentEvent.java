/*
 * Event subclass named "ViewContent" whose public contentId string is serialized along with
 * eventData.
 */
package com.kakao.ad.common.event;

public class ViewContentEvent extends Event {

    public String contentId;

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "ViewContent";

}
