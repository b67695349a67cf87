/*
 * Enumerates the SDK's error kinds, each pairing a numeric code with a message; getCode returns
 * the number, and toString gives the form the tracker logs and shows in its dialogs.
 */
package com.kakao.ad.tracker;

public enum ErrorCode {

    PERMISSION_DENIED(101, "Please check these permissions. android.permission.INTERNET, android.permission.ACCESS_NETWORK_STATE."),
    UNKNOWN_CLIENT_ID(201, "There's no client id in your app. "),
    SDK_EXCEPTION(601, "SDK exception");

    private final String message;
    private final int code;

    private ErrorCode(final int code, final String message) {
        this.message = message;
        this.code = code;
    }

    /**
     * Gets code.
     *
     * @return the code
     */
    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // Renders NAME(message); for example, SDK_EXCEPTION prints as SDK_EXCEPTION(SDK
        // exception). The numeric code is left out.
        final StringBuilder sb = new StringBuilder();
        sb.append(this.name()).append("(");
        sb.append(message).append(")");
        return sb.toString();
    }

}
