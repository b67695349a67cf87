package com.kakao.ad.tracker;

/**
 * Every constructor sets errorCode. The message-only form defaults to SDK_EXCEPTION.
 */
public final class TrackerException extends Exception {

    private static final long serialVersionUID = 8643116348930268889L;
    private final ErrorCode errorCode;

    /**
     * Instantiates a new Tracker exception.
     *
     * @param detailMessage the detail message
     */
    public TrackerException(final String detailMessage) {
        super(detailMessage);
        errorCode = ErrorCode.SDK_EXCEPTION;
    }

    /**
     * Instantiates a new Tracker exception.
     *
     * @param code the code
     */
    public TrackerException(final ErrorCode code) {
        super();
        errorCode = code;
    }

    /**
     * Instantiates a new Tracker exception.
     *
     * @param code          the code
     * @param detailMessage the detail message
     */
    public TrackerException(final ErrorCode code, final String detailMessage) {
        super(detailMessage);
        errorCode = code;
    }

    /**
     * Gets error code.
     *
     * @return the error code
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // A detail message takes precedence over the error code text. With neither, the result is
        // an empty string.
        if (getMessage() != null) {
            sb.append(getMessage());
        } else if (errorCode != null) {
            sb.append(errorCode.toString());
        }
        return sb.toString();
    }

    /**
     * Overridden to print nothing, so the printStackTrace calls on this type throughout the SDK
     * produce no output.
     */
    @Override
    public void printStackTrace() {
        // do nothing
    }
}
