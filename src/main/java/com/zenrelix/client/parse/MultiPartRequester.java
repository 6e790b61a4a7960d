/*
 * Writes the multipart body straight onto the connection's output stream while walking the map,
 * then reads and delivers the answer through HttpRequester's helpers, so address rewriting,
 * timeouts, error bodies and main-thread delivery match plain requests. As there, constructing an
 * instance starts the request.
 */
package com.zenrelix.client.parse;

import android.content.Context;

import com.zenrelix.client.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends the map as a multipart/form-data POST off the main thread, like HttpRequester: "url" is
 * the address, "picture" is the path of a file sent as a file part when it is set and the file
 * exists, the other entries are text parts. The answer goes to the listener on the main thread;
 * a failed request removes the progress dialog instead.
 */
public class MultiPartRequester {

    /**
     * Multipart lines end in CRLF whatever the platform's line end is.
     */
    private static final String LINE_END = "\r\n";

    private final Map<String, String> map;
    private final String url;
    /**
     * Taken from the clock at construction, so each request has its own marker; no part's text may
     * contain it.
     */
    private final String boundary = "----Boundary" + System.currentTimeMillis();

    public MultiPartRequester(Context context, Map<String, String> map, final int serviceCode,
            final AsyncTaskCompleteListener asyncTaskCompleteListener) {
        this.map = map;
        this.url = HttpRequester.serverUrl(context, map.get("url"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = post();
                } catch (IOException e) {
                    AppLog.Log(HttpRequester.TAG, "Request to " + url + " failed: " + e);
                    response = null;
                }
                HttpRequester.deliver(response, serviceCode, asyncTaskCompleteListener);
            }
        }).start();
    }

    private String post() throws IOException {
        HttpURLConnection connection = HttpRequester.open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // As in HttpRequester.post, the address and null values send no part.
            if (key.equals("url") || value == null) {
                continue;
            }
            if (key.equals("picture")) {
                File file = new File(value);
                // A value that is not an existing file, such as "" or a stale path, is dropped
                // silently and the request goes without an image.
                if (file.isFile()) {
                    writeFilePart(out, key, file);
                }
                continue;
            }
            // Text part: boundary line, headers, blank line, then the raw value; neither key nor
            // value is escaped.
            write(out, "--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END
                    + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                    + value + LINE_END);
        }
        // The closing boundary ends in "--", marking the last part.
        write(out, "--" + boundary + "--" + LINE_END);
        out.close();
        return HttpRequester.readResponse(connection);
    }

    private void writeFilePart(OutputStream out, String key, File file) throws IOException {
        write(out, "--" + boundary + LINE_END
                + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
                + file.getName() + "\"" + LINE_END
                + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int count;
        // Copied in 4096-byte blocks, so the file is never held in memory whole.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // CRLF ends the file data before the next boundary line.
        write(out, LINE_END);
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
