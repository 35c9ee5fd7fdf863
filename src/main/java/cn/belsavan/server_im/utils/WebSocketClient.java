/*
 * Wraps one OkHttp WebSocket: connect opens it with the IM user agent, and send, close and cancel
 * act on the latest connection, so connect must come first.
 */
package cn.belsavan.server_im.utils;

import cn.belsavan.mobileoffice_cn.utils.network.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class WebSocketClient {
    /**
     * One client per instance, pinging every 10 seconds so an unanswered ping fails the socket.
     */
    private final OkHttpClient client = new OkHttpClient().newBuilder()
            .pingInterval(10, TimeUnit.SECONDS)// 保持心跳的时间间隔
            .build();
    private WebSocket webSocket;

    public void connect(String url, WebSocketListener listener) {
        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", OkHttpUtils.IM_AGENT)
                .url(url)
                .build();
        webSocket = client.newWebSocket(request, listener);
    }

    public void send(String s) {
        webSocket.send(s);
    }

    public void close(int i, String s) {
        webSocket.close(i, s);
    }

    public void cancel() {
        webSocket.cancel();
    }
}
