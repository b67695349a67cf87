/*
 * Label holder serialized through JsonModel; the public final CODE field is also a public field,
 * so toJson writes "CODE": "AA" too, and copy and clone make shallow copies.
 */
package com.kakao.ad.common.event;

public class ContentInfo extends JsonModel implements Cloneable {

    public final String CODE = "AA";

    public String label;

    public ContentInfo copy() throws CloneNotSupportedException {
        return (ContentInfo) super.clone();
    }

    @Override
    public Object clone()  throws CloneNotSupportedException {
        return copy();
    }
}
