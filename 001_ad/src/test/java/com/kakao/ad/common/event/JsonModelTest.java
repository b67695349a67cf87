package com.kakao.ad.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JsonModelTest {

    @Test
    public void fromJsonFillsPayloadWrittenByToJson() throws Exception {
        EventPayload payload = new EventPayload();
        payload.id = "client-1";
        payload.title = "Search";
        payload.userData = new UserData();
        payload.userData.key = "device-1";
        payload.content = new ContentInfo();
        payload.content.label = "0.2.4";
        payload.event = new SearchEvent();

        EventPayload read = new EventPayload();
        read.fromJson(payload.toJson());

        assertEquals("client-1", read.id);
        assertEquals("Search", read.title);
        assertNull(read.description);
        assertEquals("device-1", read.userData.key);
        assertEquals("0.2.4", read.content.label);
        // Event is abstract, so an event in the JSON reads as null.
        assertNull(read.event);
    }
}
