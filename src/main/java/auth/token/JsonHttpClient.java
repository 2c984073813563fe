package auth.token;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts JSON and reads a JSON answer with Gson.
 */
public final class JsonHttpClient {

    private static final Gson GSON = new Gson();

    private JsonHttpClient() {}

    /**
     * POSTs the map as one JSON object and maps a 200 answer onto the given type; any other status
     * throws an IOException naming it.
     */
    public static <T> T postMapForObject(String url, Map<String, String> data, Class<T> type) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        // Closing the stream ends the request body; getResponseCode below then waits for the
        // server's answer.
        try (OutputStream os = conn.getOutputStream()) {
            // Gson escapes quotes and backslashes, so a value such as team "alpha" \ 7 arrives
            // unchanged.
            os.write(GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
        }

        int status = conn.getResponseCode();
        // Only exactly 200 is accepted; other 2xx answers such as 201 or 204 also throw.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        }
    }
}
