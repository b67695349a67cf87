/*
 * One line item of a purchase; its primitive price and count are never null, so they are always
 * serialized and parsed back by type.
 */
package com.kakao.ad.common.event;

public class PurchasedItem extends JsonModel {

    public String name;

    public double price;

    public int count;

}
