/*
 * Part of the stand-in for the app's backend server (see BackendServer, which replaces the remote
 * API behind the app's https://….example URLs). Reads the fields of one HTTP request: the query
 * string, and a url-encoded or multipart/form-data body. File parts are kept as bytes with their
 * file name.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects one request's fields by reading the query string first and then the body, so a body
 * field overwrites a query field of the same name. A multipart/form-data body is split on its
 * boundary. Parts that carry a filename go, as raw bytes, into the file map, along with their file
 * name; other parts become UTF-8 text fields. Parts without a name, or without a blank line ending
 * their headers, are skipped, and a multipart body with no boundary adds nothing. Any other
 * non-empty body is read as url-encoded pairs.
 */
final class FormBody {

    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileNames = new HashMap<>();

    static FormBody read(HttpExchange exchange) throws IOException {
        FormBody form = new FormBody();
        form.readUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            form.readMultipart(body, boundary(contentType));
        } else if (body.length > 0) {
            form.readUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The field's value, or null when it was not sent. */
    String get(String name) {
        return fields.get(name);
    }

    byte[] file(String name) {
        return files.get(name);
    }

    String fileName(String name) {
        return fileNames.get(name);
    }

    private void readUrlEncoded(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void readMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // "--" right after a delimiter closes the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                return;
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                return;
            }
            readPart(body, skipLineEnd(body, partStart), trimLineEnd(body, next));
            start = next;
        }
    }

    private void readPart(byte[] body, int from, int to) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int split = indexOf(body, headerEnd, from);
        if (split < 0 || split > to) {
            return;
        }
        String headers = new String(body, from, split - from, StandardCharsets.UTF_8);
        int contentStart = split + headerEnd.length;
        byte[] content = new byte[Math.max(0, to - contentStart)];
        System.arraycopy(body, contentStart, content, 0, content.length);
        String name = null;
        String fileName = null;
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                name = parameter(line, "name");
                fileName = parameter(line, "filename");
            }
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.put(name, content);
            fileNames.put(name, fileName);
        } else {
            fields.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    /** The value of name="value" in a header line, or null. */
    private static String parameter(String line, String name) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) {
                String value = p.substring(name.length() + 1);
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static String boundary(String contentType) {
        String value = parameter(contentType, "boundary");
        return value == null || value.isEmpty() ? null : value;
    }

    private static int skipLineEnd(byte[] body, int index) {
        if (index + 1 < body.length && body[index] == '\r' && body[index + 1] == '\n') {
            return index + 2;
        }
        return index;
    }

    private static int trimLineEnd(byte[] body, int index) {
        if (index >= 2 && body[index - 2] == '\r' && body[index - 1] == '\n') {
            return index - 2;
        }
        return index;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
