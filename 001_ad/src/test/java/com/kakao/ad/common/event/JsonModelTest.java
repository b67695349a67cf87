/*
 * Tests that the event model's fromJson reads back what toJson wrote, for nested objects, unset
 * fields, numbers and a Currency.
 */
package com.kakao.ad.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Currency;

public class JsonModelTest {

    /**
     * Nested UserData and ContentInfo come back filled, and description, never set, stays null
     * after the round trip.
     */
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

        // A fresh payload reads the JSON, so every value checked comes from the JSON alone.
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

    /**
     * The purchase price 9901.0 is the item's 4950.5 times its count of 2. The event's price and
     * quantity are boxed, so they are compared as Double and Integer.
     */
    @Test
    public void fromJsonReadsBackNumbersAndCurrencyThatToJsonWroteAsStrings() throws Exception {
        PurchasedItem item = new PurchasedItem();
        item.name = "cup";
        item.price = 4950.5;
        item.count = 2;
        PurchaseEvent purchase = new PurchaseEvent();
        purchase.currency = Currency.getInstance("KRW");
        purchase.price = 9901.0;
        purchase.quantity = 2;
        purchase.setItems(new ArrayList<PurchasedItem>());
        purchase.items.add(item);

        PurchaseEvent read = new PurchaseEvent();
        read.fromJson(purchase.toJson());

        assertEquals(Currency.getInstance("KRW"), read.currency);
        assertEquals(Double.valueOf(9901.0), read.price);
        assertEquals(Integer.valueOf(2), read.quantity);
        assertEquals("cup", read.items.get(0).name);
        // A delta of 0 demands the exact value back.
        assertEquals(4950.5, read.items.get(0).price, 0);
        assertEquals(2, read.items.get(0).count);
    }
}
