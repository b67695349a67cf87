/*
 * Purchase event with a currency, quantity, price and list of PurchasedItem; toJson writes the
 * currency as its code string and the items as a JSON array, and fromJson rebuilds both.
 */
package com.kakao.ad.common.event;

import java.util.ArrayList;
import java.util.Currency;

public class PurchaseEvent extends Event {

    public Currency currency;

    public ArrayList<PurchasedItem> items;

    public Integer quantity;

    public Double price;

    public void setItems(ArrayList<PurchasedItem> items){
        this.items = items;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    private static final String EVENT_NAME = "Purchase";

}
