package com.vallavan.lib.leto.websocket;

/**
 * Holds the game's socket client for AppConfig.getSocketClient.
 */
public class SocketHolder {
    /**
     * Fixed at construction; a different socket needs a new holder.
     */
    private final WebSocket socket;

    public SocketHolder(WebSocket socket) {
        this.socket = socket;
    }

    public WebSocket getSocket() {
        return socket;
    }
}
