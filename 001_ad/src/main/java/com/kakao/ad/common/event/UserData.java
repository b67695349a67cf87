/*
 * Type, key and value strings serialized through JsonModel; copy and clone give a shallow
 * Object.clone copy that shares the fieldMap reference.
 */
package com.kakao.ad.common.event;

public class UserData extends JsonModel implements Cloneable {

    public String type;
    public String key;
    public String value;

    public UserData copy() throws CloneNotSupportedException {
        return (UserData) super.clone();
    }

    @Override
    public Object clone()  throws CloneNotSupportedException {
        return copy();
    }

}
