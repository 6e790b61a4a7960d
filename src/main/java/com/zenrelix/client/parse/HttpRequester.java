/*
 * Constructing a requester sends the request: the address is resolved on the caller's thread, then
 * a new thread does the I/O and posts the result back. The package-visible static helpers for
 * address rewriting, connection setup, body reading and main-thread delivery are shared with
 * MultiPartRequester. A body sent with an error status still counts as an answer; only an I/O
 * failure skips the listener.
 */
package com.zenrelix.client.parse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenrelix.client.utils.AndyUtils;
import com.zenrelix.client.utils.AppLog;
import com.zenrelix.client.utils.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one request to the server off the main thread and hands the body of the answer, with the
 * service code, to the listener on the main thread. The map's "url" entry is the address (a GET
 * address carries its own query); the other entries are sent as form fields of a POST. When the
 * request fails the progress dialog is removed and the listener is not called.
 */
public class HttpRequester {

    static final String TAG = "HttpRequester";

    private final Map<String, String> map;
    private final String url;

    public HttpRequester(Context context, Map<String, String> map, int serviceCode,
            AsyncTaskCompleteListener asyncTaskCompleteListener) {
        this(context, map, serviceCode, false, asyncTaskCompleteListener);
    }

    public HttpRequester(Context context, Map<String, String> map, final int serviceCode,
            final boolean isGetMethod, final AsyncTaskCompleteListener asyncTaskCompleteListener) {
        this.map = map;
        this.url = serverUrl(context, map.get("url"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    // Only IOException, which covers timeouts and unreachable hosts, becomes a
                    // failed request.
                    response = isGetMethod ? get() : post();
                } catch (IOException e) {
                    AppLog.Log(TAG, "Request to " + url + " failed: " + e);
                    // null marks failure for deliver(); a successful read never returns null.
                    response = null;
                }
                deliver(response, serviceCode, asyncTaskCompleteListener);
            }
        }).start();
    }

    private String get() throws IOException {
        // HttpURLConnection defaults to GET, so the map's other entries are not sent.
        HttpURLConnection connection = open(url);
        return readResponse(connection);
    }

    private String post() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Skips the address key and null values, so a null value sends no field instead of
            // reaching URLEncoder.
            if (entry.getKey().equals("url") || entry.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            // Example: entries a = "x y" and b = "1&2" give a=x+y&b=1%262; field order follows the
            // map's iteration order.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
        // The whole body is written and closed before readResponse asks for the status code, which
        // completes the request.
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return readResponse(connection);
    }

    /**
     * Replaces scheme, host and port of the address with the server address setting, when it is
     * set; path and query stay.
     */
    static String serverUrl(Context context, String url) {
        String server = new PreferenceHelper(context).getServerUrl();
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        int pathStart = url.length();
        for (char c : new char[] {'/', '?', '#'}) {
            int index = url.indexOf(c, hostStart);
            if (index >= 0 && index < pathStart) {
                pathStart = index;
            }
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A connect or read timeout throws an IOException, which the callers turn into a failed
        // request.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        return connection;
    }

    /**
     * The body of the answer, also for an error status when the server sent one.
     */
    static String readResponse(HttpURLConnection connection) throws IOException {
        try {
            // From 400 up the error stream is read, so an error answer's body, which ParseContent
            // reads for its "error" text, still reaches the listener.
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream gives null when the server sent no body; that becomes a failed
            // request.
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode() + " without a body");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * On the main thread: the body to the listener, or, for a failed request, the progress
     * dialog removed.
     */
    static void deliver(final String response, final int serviceCode,
            final AsyncTaskCompleteListener listener) {
        // Posting to a Handler on the main looper puts the listener call and the dialog removal on
        // the UI thread, whichever thread called deliver.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    // The listener hears nothing of a failure; removing the dialog is the only
                    // visible signal.
                    AndyUtils.removeCustomProgressDialog();
                } else {
                    AppLog.Log(TAG, "Response : " + response);
                    if (listener != null) {
                        listener.onTaskCompleted(response, serviceCode);
                    }
                }
            }
        });
    }
}
