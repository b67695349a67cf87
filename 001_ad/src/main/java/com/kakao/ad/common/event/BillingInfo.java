/*
 * Type, key and value strings serialized through JsonModel; copy and clone both return a shallow
 * Object.clone copy that shares the fieldMap reference.
 */
package com.kakao.ad.common.event;

public class BillingInfo extends JsonModel implements Cloneable {

    public String type;
    public String key;
    public String value;

    public BillingInfo copy() throws CloneNotSupportedException {
        return (BillingInfo) super.clone();
    }

    @Override
    public Object clone()  throws CloneNotSupportedException {
        return copy();
    }
}
