/*
 * Stand-in plumbing for the replacement servers (not a stand-in for a product class): a small
 * HTTP/1.1 server on a plain or TLS server socket. The JDK's own HttpServer refuses header names
 * with a space, and the app's callers send one ("Content Type"), so the stubs read requests
 * themselves: request line, headers, a Content-Length or chunked body, keep-alive.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

final class MiniHttpServer {

    interface Handler {
        void handle(Exchange exchange) throws IOException;
    }

    /** One request and the means to answer it. */
    static final class Exchange {
        final String method;
        final String rawPath;
        final String rawQuery;
        final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        private final OutputStream out;
        private boolean answered;
        private boolean keepAlive = true;

        Exchange(String method, String target, OutputStream out) {
            this.method = method;
            int q = target.indexOf('?');
            this.rawPath = q < 0 ? target : target.substring(0, q);
            this.rawQuery = q < 0 ? null : target.substring(q + 1);
            this.out = out;
        }

        void respond(int code, Map<String, String> responseHeaders, byte[] data) throws IOException {
            // A second call to respond is silently ignored here. The JDK's
            // HttpExchange.sendResponseHeaders instead throws an IOException once headers have
            // already been sent.
            if (answered) {
                return;
            }
            answered = true;
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
            for (Map.Entry<String, String> h : responseHeaders.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            if (!responseHeaders.containsKey("Date")) { // every HTTP/1.1 answer carries its date (RFC 7231 7.1.1.2)
                head.append("Date: ").append(java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME
                        .format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC))).append("\r\n");
            }
            boolean noBody = code == 204 || code == 304 || code < 200;
            if (!noBody) {
                head.append("Content-Length: ").append(data.length).append("\r\n");
            }
            head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!noBody && !"HEAD".equals(method)) {
                out.write(data);
            }
            out.flush();
        }
    }

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Handler handler;
    private volatile boolean running = true;
    private final java.util.Set<Socket> open = java.util.Collections.synchronizedSet(new java.util.HashSet<Socket>());

    MiniHttpServer(ServerSocket socket, ExecutorService pool, Handler handler) {
        this.socket = socket;
        this.pool = pool;
        this.handler = handler;
    }

    static ServerSocket bind(javax.net.ServerSocketFactory factory, int port) throws IOException {
        ServerSocket s = factory.createServerSocket();
        s.setReuseAddress(true);
        s.bind(new java.net.InetSocketAddress(InetAddress.getByName(StubServers.HOST), port), 50);
        return s;
    }

    void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket s = socket.accept();
                        open.add(s);
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        });
                    } catch (IOException e) {
                        if (!running) {
                            return;
                        }
                    } catch (RuntimeException e) {
                        return; // pool shut down
                    }
                }
            }
        }, "stubserver-accept-" + socket.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    /** Stops accepting and closes every open connection, so no kept-alive client reaches old state. */
    void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
            open.clear();
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (running) {
                String requestLine = line(in);
                if (requestLine == null) {
                    break;
                }
                if (requestLine.isEmpty()) {
                    continue;
                }
                String[] parts = requestLine.split(" ");
                if (parts.length < 2) {
                    break;
                }
                Exchange ex = new Exchange(parts[0].toUpperCase(), parts[1], out);
                String h;
                while ((h = line(in)) != null && !h.isEmpty()) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        // A header name that is repeated keeps only its last value in this map.
                        // The JDK server's Headers, by contrast, keeps every value of a repeated
                        // name in a list.
                        ex.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                    }
                }
                if ("100-continue".equalsIgnoreCase(ex.headers.get("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                ex.body = body(in, ex.headers);
                ex.keepAlive = !"close".equalsIgnoreCase(ex.headers.get("Connection"))
                        && (parts.length < 3 || !parts[2].equals("HTTP/1.0"));
                try {
                    handler.handle(ex);
                } catch (RuntimeException e) {
                    ex.respond(500, new TreeMap<String, String>(), ("Server Error: " + e).getBytes(StandardCharsets.UTF_8));
                }
                if (!ex.answered) {
                    ex.respond(500, new TreeMap<String, String>(), "Server Error: no answer".getBytes(StandardCharsets.UTF_8));
                }
                if (!ex.keepAlive) {
                    break;
                }
            }
        } catch (SocketException e) {
            // client went away
        } catch (IOException e) {
            // timeout or broken connection
        } finally {
            open.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            String size;
            while ((size = line(in)) != null) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = line(in)) != null && !size.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                copy(in, b, n);
                line(in);
            }
        } else if (headers.get("Content-Length") != null) {
            copy(in, b, Integer.parseInt(headers.get("Content-Length").trim()));
        }
        return b.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream b, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) {
                throw new IOException("body cut short");
            }
            b.write(buf, 0, r);
            n -= r;
        }
    }

    /** A header line without its CRLF, or null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 500: return "Internal Server Error";
            default: return "Status";
        }
    }
}
