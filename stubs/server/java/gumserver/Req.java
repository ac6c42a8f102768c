/*
 * Stand-in for the app's server, for this machine's runs and tests: one request as the app sent it
 * (method, path, GET query or POST form fields, raw body, bearer token).
 */
package gumserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String method;
    final String path;
    final String body;
    /** The token of an "authorization: Bearer ..." header, or null when the app sent none. */
    final String token;
    private final Map<String, String> fields = new HashMap<>();

    Req(String method, String path, String rawQuery, String body, String authorization) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring(7).trim() : null;
        // The app builds "k=v&k=v" without encoding: split on '&' and the first '='. A query may
        // still carry %XX escapes (the platform's own), a form body is taken as written.
        split(rawQuery, true);
        if (!body.trim().startsWith("{")) split(body, false);
    }

    private void split(String text, boolean query) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            fields.put(pair.substring(0, eq), query ? unescape(value) : value);
        }
    }

    /** Decodes %XX escapes (only well-formed ones) and reads the bytes as UTF-8; '+' stays '+'. */
    private static String unescape(String raw) {
        byte[] in = raw.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length
                    && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A field trimmed; missing, or the text "null" the app sends for a null value, reads as "". */
    String p(String key) {
        String v = fields.get(key);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    /** A field exactly as sent (passwords). */
    String raw(String key) {
        String v = fields.get(key);
        return v == null ? "" : v;
    }

    /** The JSON body, or null when it does not parse (some builders do not escape values). */
    JSONObject json() {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
