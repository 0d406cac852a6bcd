/*
 * Defines a WebSocket contract that hides the transport: connect with a listener, then send text,
 * close with a code and reason, or cancel, with events coming back through the nested
 * WebSocketListener.
 */
package com.vallavan.lib.leto.websocket;

import android.support.annotation.Nullable;

import java.util.Map;

public interface WebSocket {
    void connect(String url, @Nullable String protocols, Map<String, String> headers, WebSocket.WebSocketListener listener);

    void clearListener();

    String getUrl();

    void send(String msg);

    void close(int code, String reason);

    void cancel();

    public interface WebSocketListener {
        void onOpen(WebSocket webSocket);

        void onFailure(WebSocket webSocket, String error);

        void onMessage(WebSocket webSocket, String message, boolean isBinary);

        void onClosed(WebSocket webSocket, int code, String reason, boolean remote);
    }
}
