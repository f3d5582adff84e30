// Part of the stand-in for the app's backend server (see BackendServer): the HTTP/1.1 plumbing.
// Written on a plain ServerSocket rather than com.sun.net.httpserver.HttpServer because the
// client sends the geocoder's city name as raw UTF-8 bytes in the request line (the URL is built
// unencoded and Java's HttpURLConnection passes it through), which HttpServer rejects with 400.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP/1.1 server on 127.0.0.1: one request per connection (every answer says
 * "Connection: close"). It accepts origin-form request lines ("GET /path?q HTTP/1.1") and the
 * absolute-form ones that a client sends to a proxy ("GET http://host/path?q HTTP/1.1"), so it
 * can stand in for fixed hosts reached through http.proxyHost/http.proxyPort.
 */
class MiniHttp {

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    static class Request {
        String method;
        /** Host of an absolute-form request line, else the Host header, lower case, no port. */
        String host;
        String path;
        String rawQuery;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json);
        }

        static Response html(String html) {
            return new Response(200, "text/html; charset=utf-8", html);
        }

        static Response notFound() {
            return new Response(404, "text/plain; charset=utf-8", "Not Found");
        }
    }

    private final int requestedPort;
    private final Handler handler;
    private ServerSocket serverSocket;
    private ExecutorService workers;
    private Thread acceptor;

    MiniHttp(int port, Handler handler) {
        this.requestedPort = port;
        this.handler = handler;
    }

    synchronized void start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket socket = serverSocket;
        final ExecutorService pool = workers;
        acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (SocketException closed) {
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            workers.shutdownNow();
            // the socket is released only once the acceptor leaves accept(): wait, so that the
            // port is free when stop() returns
            try {
                acceptor.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            serverSocket = null;
        }
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Request request = new Request();
            String[] parts = requestLine.split(" ");
            Response response;
            if (parts.length < 2) {
                response = new Response(400, "text/plain; charset=utf-8", "Bad Request");
            } else {
                request.method = parts[0].toUpperCase(Locale.ROOT);
                String target = parts[1];
                String line;
                // A header that appears more than once keeps only its last value here, because
                // each put replaces the previous one; HTTP/1.1 treats repeated fields as a single
                // comma-joined list.
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                                line.substring(colon + 1).trim());
                    }
                }
                int schemeEnd = target.indexOf("://");
                if (schemeEnd > 0 && !target.startsWith("/")) {
                    int pathStart = target.indexOf('/', schemeEnd + 3);
                    request.host = target.substring(schemeEnd + 3, pathStart < 0 ? target.length() : pathStart);
                    target = pathStart < 0 ? "/" : target.substring(pathStart);
                } else {
                    request.host = request.header("Host");
                }
                if (request.host != null) {
                    request.host = request.host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                }
                int q = target.indexOf('?');
                request.path = q < 0 ? target : target.substring(0, q);
                request.rawQuery = q < 0 ? null : target.substring(q + 1);
                request.query = parseForm(request.rawQuery);
                request.body = readBody(in, request);
                try {
                    response = handler.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = new Response(500, "text/plain; charset=utf-8", String.valueOf(e));
                }
            }
            OutputStream out = s.getOutputStream();
            String head = "HTTP/1.1 " + response.status + " " + reason(response.status) + "\r\n"
                    + "Content-Type: " + response.contentType + "\r\n"
                    + "Content-Length: " + response.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(request.method)) {
                out.write(response.body);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 404:
                return "Not Found";
            default:
                return "Error";
        }
    }

    /** A line of the request head, its bytes read as UTF-8 (raw non-ASCII bytes included). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Request request) throws IOException {
        String length = request.header("Content-Length");
        // Content-Length is checked before Transfer-Encoding, so a request that carries both is
        // read by length. HTTP/1.1 instead gives chunked Transfer-Encoding precedence over
        // Content-Length.
        if (length != null) {
            return readFully(in, Integer.parseInt(length.trim()));
        }
        String encoding = request.header("Transfer-Encoding");
        if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                        // trailers are not used
                    }
                    return body.toByteArray();
                }
                body.write(readFully(in, n));
                readLine(in);
            }
        }
        return new byte[0];
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] data = new byte[n];
        int off = 0;
        while (off < n) {
            int read = in.read(data, off, n - off);
            if (read == -1) {
                throw new IOException("body cut short");
            }
            off += read;
        }
        return data;
    }

    /** Decodes "a=1&b=%E5%8C%97" (also a form body); a value that is raw UTF-8 stays as it is. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(name), decode(value));
        }
        return values;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
