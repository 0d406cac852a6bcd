/*
 * Bridges WebSocket use for the connectSocket, SocketTask_send and SocketTask_close calls, keeping
 * one socket per URL in the sockets map. connectSocket replaces any socket already open for the
 * URL, creates a new one from the AppConfig and registers a SocketListener. The listener's
 * callbacks turn open, message, close and error notices into activity events posted through
 * HANDLER. send and close look the socket up by the URL in their params, and onClosed removes the
 * entry again.
 */
package com.vallavan.lib.leto.api.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vallavan.lib.leto.api.AbsLetoAPI;
import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.websocket.WebSocket;
import com.vallavan.lib.leto.websocket.WebSocketCloseCodes;
import com.pelnefen.game.base.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {"connectSocket", "SocketTask_send", "SocketTask_close"})
public class SocketApi extends AbsLetoAPI {

    // Keyed by the url string passed to connectSocket, with at most one socket per URL. send and
    // close do nothing to a socket when the key is absent.
    private Map<String, WebSocket> sockets = new HashMap<>();
    private AppConfig socketProvider;

    public SocketApi(Context context, AppConfig socketProvider) {
        super(context);
        this.socketProvider = socketProvider;
    }


    public void connectSocket(String event, String params, SessionStore sessionStore) {
        try {
            JSONObject jsonParams = new JSONObject(params);
            String urlstr = jsonParams.getString("url");

            JSONArray jsonArray = jsonParams.optJSONArray("protocols");
            String[] protocols = null;
            if (jsonArray != null) {
                List<String> protocolList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String p = jsonArray.optString(i);
                    protocolList.add(p);
                }
                protocols = protocolList.toArray(new String[protocolList.size()]);
            }
            JSONObject headerObject = jsonParams.optJSONObject("header");

            // An existing socket for the same URL is cancelled and closed with the going-away code
            // before the new one replaces it.
            WebSocket webSocket = sockets.get(urlstr);
            if (webSocket != null) {
                webSocket.cancel();
                webSocket.close(WebSocketCloseCodes.CLOSE_GOING_AWAY.getCode(), WebSocketCloseCodes.CLOSE_GOING_AWAY.name());
            }
            sockets.remove(urlstr);


            // If the provider returns null, nothing is stored or connected, yet the call still
            // replies with code 0.
            webSocket = socketProvider.createWebSocket();
            if (webSocket != null) {
                sockets.put(urlstr, webSocket);
                // Protocols are joined with a comma and space, so ["a","b"] becomes "a, b".
                // Without a protocols array, the fixed value protocol1 is sent.
                webSocket.connect(urlstr
                        , protocols != null ? TextUtils.join(", ", protocols) : "protocol1"
                        , HttpUtil.parseHeaders(headerObject), new SocketListener());
            }


            // Code 0 means the connect was started, not that it succeeded. The outcome arrives
            // later as onAppSocketOpen or onAppSocketError.
            sessionStore.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            e.printStackTrace();
            sessionStore.onResult(buildResult(event, 1, null));
        }

    }

    // Receives callbacks from each WebSocket and forwards each one as a JSON event to the
    // activity, posting the dispatch through HANDLER.
    private class SocketListener implements WebSocket.WebSocketListener {


        @Override
        public void onOpen(WebSocket webSocket) {
            final JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("url", webSocket.getUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ((LetoActivity) mContext).dispatchEvent("onAppSocketOpen", jsonObject.toString(), 0);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String str, boolean isBase64) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", webSocket.getUrl());
                jsonObject.put("data", str);
                jsonObject.put("base64", isBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ((LetoActivity) mContext).dispatchEvent("onAppSocketMessage", jsonObject.toString(), 0);
                }
            });
        }


        @Override
        public void onClosed(WebSocket webSocket, int code, String reason, boolean remote) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", webSocket.getUrl());
                jsonObject.put("code", code);
                jsonObject.put("reason", reason);
                jsonObject.put("wasClean", remote);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Removes the map entry at once, before the event is posted, so a later connectSocket
            // for this URL starts fresh. The entry is found only when getUrl returns the same
            // string that was used as the key.
            sockets.remove(webSocket.getUrl());
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ((LetoActivity) mContext).dispatchEvent("onAppSocketClose", jsonObject.toString(), 0);
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, String message) {


            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("url", webSocket.getUrl());
                jsonObject.put("data", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    ((LetoActivity) mContext).dispatchEvent("onAppSocketError", jsonObject.toString(), 0);
                }
            });

        }
    }

    // A missing url becomes an empty string, which matches no socket, so the message is dropped
    // while the call still replies with code 0. Any Throwable, including a bad Base64 string,
    // replies with code 1.
    public void send(String event, String params, SessionStore sessionStore) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String urlstr = jsonObject.optString("url");
            String data = jsonObject.optString("data");
            boolean base64 = jsonObject.optBoolean("base64", false);
            // Decoded bytes are mapped through ISO-8859-1, which turns each byte 0-255 into
            // exactly one char, so binary data is carried inside a String.
            if (base64) {
                byte[] binaryArray = Base64.decode(data, Base64.DEFAULT);
                data = new String(binaryArray, "iso-8859-1");
            }

            WebSocket webSocket = sockets.get(urlstr);

            if (webSocket != null) {
                webSocket.send(data);
            }

            sessionStore.onResult(buildResult(event, 0, null));
        } catch (Throwable e) {
            e.printStackTrace();
            sessionStore.onResult(buildResult(event, 1, null));
        }
    }

    // Unlike in send, url is required here. code and reason default to the normal-closure code and
    // its enum name. The reply is 0 even when no socket exists for the URL.
    public void close(String event, String params, SessionStore sessionStore) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String urlstr = jsonObject.getString("url");
            int code = jsonObject.optInt("code", WebSocketCloseCodes.CLOSE_NORMAL.getCode());
            String reason = jsonObject.optString("reason", WebSocketCloseCodes.CLOSE_NORMAL.name());
            WebSocket webSocket = sockets.get(urlstr);
            if (webSocket != null) {
                webSocket.close(code, reason);
            }
            sessionStore.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            e.printStackTrace();
            sessionStore.onResult(buildResult(event, 1, null));
        }
    }


}
