package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request, run on the calling thread. A reply outside 2xx and an IOException both go to
 * onError; an IOException has no status, so its code is -1.
 */
public final class ApiClient {
    public interface Callback {
        void onResponse(int code, String body);

        void onError(int code, String message);
    }

    /** With get the params go in the query; otherwise they are posted as a form body. */
    public static void request(String url, String params, boolean get, Callback callback) {
        int code;
        String body;
        try {
            // With get, params is appended after "?" exactly as given, so the caller must encode
            // it.
            HttpURLConnection connection = (HttpURLConnection) new URL(get ? url + "?" + params : url)
                    .openConnection();
            if (!get) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written and closed before getResponseCode, which is what sends the
                // request and reads the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Only 2xx replies read a body. Other codes report the status line's message, which
            // may be null.
            if (code < 200 || code > 299) {
                callback.onError(code, connection.getResponseMessage());
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the reply declares.
                body = bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            callback.onError(-1, e.toString());
            return;
        }
        // This runs outside the try, so an IOException thrown inside the callback is not turned
        // into an onError call.
        callback.onResponse(code, body);
    }
}
