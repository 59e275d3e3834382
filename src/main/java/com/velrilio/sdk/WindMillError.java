/*
 * Lists the SDK's error kinds, each with a numeric code from 600100 to 600115 and a message.
 * toString prints both, for example WindMillError{code=600114, message=ad play error}.
 */
package com.velrilio.sdk;

public enum WindMillError {
    ERROR_AD_REQUEST(600100, "ad request error"),
    ERROR_LOAD_AD_TIME_OUT(600101, "load ad timeout"),
    ERROR_CHANNEL_LOAD_AD_TIME_OUT(600102, "channel load ad timeout"),
    ERROR_NOT_INIT(600103, "sdk is not init"),
    ERROR_PLACEMENT_ID_IS_EMPTY(600104, "placement id is empty"),
    ERROR_AD_COUNT_IS_EMPTY(600105, "ad count must be at least 1"),
    ERROR_GDPR_DENIED(600106, "gdpr consent denied"),
    ERROR_AD_LOAD_FAIL_LOADING(600107, "ad is loading"),
    ERROR_AD_LOAD_FAIL_INTERVAL(600108, "load interval is too short"),
    ERROR_NOT_FOUND_ADAPTER(600109, "adapter not found"),
    ERROR_AD_LOAD_FRE_FILTER(600110, "frequency limit reached"),
    ERROR_AD_ADAPTER_VERSION_ERROR(600111, "adapter version too low"),
    ERROR_INIT_FAIL(600112, "channel init fail"),
    ERROR_AD_NO_FILL(600113, "no fill"),
    ERROR_AD_PLAY(600114, "ad play error"),
    ERROR_AD_NOT_READY(600115, "ad is not ready");

    private final int errorCode;
    /**
     * Not final, because setMessage can change it.
     */
    private String message;

    WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Enum constants are shared across the process, so a new message applies everywhere that
     * constant is used until it is set again.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "WindMillError{code=" + errorCode + ", message=" + message + "}";
    }
}
