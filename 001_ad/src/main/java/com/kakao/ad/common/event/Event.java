/*
 * Abstract base for tracked events: each subclass returns a fixed name, and eventData is
 * serialized with the subclass's public fields.
 */
package com.kakao.ad.common.event;

public abstract class Event extends JsonModel {
    public Event() {
        super();
    }

    public abstract String getEventName();

    public String eventData;
}
