package app.phonelocation.lookup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small wrapper that downloads HTML pages through {@link HttpURLConnection}.
 */
public class HttpFetcher {

    /**
     * Downloads the page at the URL as utf-8.
     *
     * @param targetUrl the full address (with its GET parameters)
     * @return the response body, or {@code null} if the server did not answer 200 or an error occurred
     */
    public static String fetchPage(String targetUrl) {
        // Any IOException, including a bad URL or a network failure, is printed and turned into
        // null, so callers must check for null.
        try {
            URL url = new URL(targetUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A non-200 status returns null without reading the body, so redirects and error pages
            // never reach the caller.
            // The stream and the connection are closed whichever way this returns.
            try {
                if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                    return null;
                }
                try (InputStream inputStream = conn.getInputStream()) {
                    // The body is always decoded as utf-8, whatever charset the server declares.
                    return new String(readAll(inputStream), "utf-8");
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int read;
        while ((read = inputStream.read(data)) != -1) {
            buffer.write(data, 0, read);
        }
        return buffer.toByteArray();
    }
}
