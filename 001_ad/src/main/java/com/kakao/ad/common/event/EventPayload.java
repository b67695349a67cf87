/*
 * Top-level record that joins descriptive strings with user, billing, content and event parts, all
 * serialized recursively by JsonModel. copy is shallow, so a copy shares those nested objects, and
 * fromJson sets event to null when its key is present because Event is abstract.
 */
package com.kakao.ad.common.event;

public class EventPayload extends JsonModel implements Cloneable {

    public String name;

    public String id;

    public String title;

    public String description;

    public UserData userData;

    public BillingInfo billing;

    public ContentInfo content;

    public Event event;

    public EventPayload copy() throws CloneNotSupportedException {
        return (EventPayload) super.clone();
    }

    @Override
    public Object clone()  throws CloneNotSupportedException {
        return copy();
    }

}
