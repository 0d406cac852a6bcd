/*
 * Adapts OkHttp's WebSocket client to the library's own WebSocket interface by turning OkHttp
 * callbacks into calls on a single WebSocketListener. connect stores the listener and URL, builds
 * a client and starts the handshake. The OkHttp socket is kept only once onOpen fires, so send,
 * close and cancel act on it only after that. Text frames pass through unchanged and binary frames
 * arrive as Base64 text flagged as binary. OkHttp failures, a send before the socket opens, and a
 * send or close that throws all reach the listener through notifyError.
 */
package com.vallavan.lib.leto.websocket;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

public class OkHttpWebSocket implements WebSocket {
    /**
     * Set by connect and cleared by clearListener; every callback checks it for null, so a
     * detached listener simply misses events.
     */
    private com.vallavan.lib.leto.websocket.WebSocket.WebSocketListener listener;
    private String url;
    /**
     * Null until the handshake succeeds; it is assigned from onOpen on OkHttp's own thread.
     */
    private okhttp3.WebSocket webSocket;

    public OkHttpWebSocket() {
    }

    @Override
    public void connect(String url, @Nullable String protocols, Map<String, String> headers, com.vallavan.lib.leto.websocket.WebSocket.WebSocketListener listener) {
        this.listener = listener;
        this.url = url;
        // A read timeout of zero turns the timeout off, so an idle connection is not dropped while
        // waiting for frames; each connect call builds a new client.
        OkHttpClient mClient = new OkHttpClient.Builder().readTimeout(0L, TimeUnit.MILLISECONDS).build();
        // The game's headers go with the handshake, and the protocols argument into the
        // Sec-WebSocket-Protocol header when there is one.
        Request.Builder builder = new Request.Builder().url(url).headers(Headers.of(headers));
        if (!TextUtils.isEmpty(protocols)) {
            builder.addHeader("Sec-WebSocket-Protocol", protocols);
        }
        Request request = builder.build();
        // newWebSocket returns at once and the handshake runs asynchronously; the socket it
        // returns is ignored here, and the one passed to onOpen is kept instead.
        mClient.newWebSocket(request, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                OkHttpWebSocket.this.webSocket = webSocket;
                if (OkHttpWebSocket.this.listener != null) {
                    OkHttpWebSocket.this.listener.onOpen(OkHttpWebSocket.this);
                }

            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                if (OkHttpWebSocket.this.listener != null) {
                    OkHttpWebSocket.this.listener.onMessage(OkHttpWebSocket.this, text, false);
                }

            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                if (OkHttpWebSocket.this.listener != null) {
                    // isBinary is true so the listener knows to decode the text; for example, the
                    // bytes 0x01 0x02 arrive as "AQI=".
                    OkHttpWebSocket.this.listener.onMessage(OkHttpWebSocket.this, bytes.base64(), true);
                }

            }

            // The peer started the close: answering it lets onClosed below follow and tell the
            // listener.
            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                if (OkHttpWebSocket.this.listener != null) {
                    OkHttpWebSocket.this.listener.onClosed(OkHttpWebSocket.this, code, reason, true);
                }

            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, @Nullable Response response) {
                super.onFailure(webSocket, t, response);
                // The Throwable is reduced to its message, which can be null, so the listener gets
                // no stack trace.
                notifyError(t.getMessage());
            }
        });
    }

    @Override
    public void cancel() {
        // Before onOpen there is no socket, so cancel has no effect on a handshake still in
        // progress.
        if (this.webSocket != null) {
            this.webSocket.cancel();
        }
    }

    @Override
    public void clearListener() {
        this.listener = null;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public void send(String msg) {
        // A send before onOpen is not queued; the listener gets a "not ready" failure instead.
        if (this.webSocket != null) {
            try {
                this.webSocket.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
                this.notifyError(e.getMessage());
            }
        } else {
            this.notifyError("WebSocket is not ready");
        }

    }

    @Override
    public void close(int code, String reason) {
        // A close before onOpen is ignored without any report, unlike send.
        if (this.webSocket != null) {
            try {
                this.webSocket.close(code, reason);
            } catch (Exception e) {
                e.printStackTrace();
                this.notifyError(e.getMessage());
            }
        }

    }

    /**
     * Single route for errors to the listener; it does nothing once clearListener has run.
     */
    private void notifyError(String error) {
        if (this.listener != null) {
            this.listener.onFailure(this, error);
        }

    }
}
