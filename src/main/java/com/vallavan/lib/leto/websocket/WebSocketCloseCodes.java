package com.vallavan.lib.leto.websocket;

/**
 * The close codes of RFC 6455 that the sockets use.
 */
public enum WebSocketCloseCodes {
    /**
     * 1000 is a normal closure and 1001 an endpoint going away, per RFC 6455.
     */
    CLOSE_NORMAL(1000),
    CLOSE_GOING_AWAY(1001);

    private final int code;

    WebSocketCloseCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
