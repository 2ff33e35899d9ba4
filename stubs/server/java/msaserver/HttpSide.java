/*
 * Part of the MSA back-end stand-in (see MsaServer): the HTTP side. One loopback listener for each
 * port the app's addresses name (80 newsHost, 20127 OAHost, 2013 CCTV list, 800 chart page, and any
 * other port a handler file names). Handlers come from stubs/server/http/*.handlers, read in name
 * order, one "port path class" line each: the class implements com.sun.net.httpserver.HttpHandler
 * and has a public no-argument constructor; it reaches the data through MsaServer.db(dbtype).
 */
package msaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

final class HttpSide {
    private final Map<Integer, HttpServer> listeners = new LinkedHashMap<Integer, HttpServer>();
    private final boolean fixedPorts;

    HttpSide(File handlerDir, boolean fixedPorts) throws IOException {
        this.fixedPorts = fixedPorts;
        for (int port : MsaServer.HTTP_PORTS) {
            listener(port);
        }
        File[] files = handlerDir.listFiles((d, n) -> n.endsWith(".handlers"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    String[] w = line.trim().split("\\s+");
                    if (w.length < 3 || w[0].startsWith("#")) {
                        continue;
                    }
                    try {
                        HttpHandler h = (HttpHandler) Class.forName(w[2]).getDeclaredConstructor().newInstance();
                        listener(Integer.parseInt(w[0])).createContext(w[1], h);
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        throw new IOException(f + ": " + line + ": " + e, e);
                    }
                }
            }
        }
        for (HttpServer s : listeners.values()) {
            // started from a daemon thread, so its dispatcher thread does not keep the JVM alive
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Original port to the local port that serves it. */
    Map<Integer, Integer> ports() {
        Map<Integer, Integer> m = new LinkedHashMap<Integer, Integer>();
        for (Map.Entry<Integer, HttpServer> e : listeners.entrySet()) {
            m.put(e.getKey(), e.getValue().getAddress().getPort());
        }
        return m;
    }

    /** The listener for an original port: run alone, the same port (8000 higher below 1024); in-process, a free one. */
    private HttpServer listener(int port) throws IOException {
        HttpServer s = listeners.get(port);
        if (s == null) {
            int local = !fixedPorts ? 0 : port < 1024 ? port + 8000 : port;
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), local), 0);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "msa-http");
                t.setDaemon(true);
                return t;
            }));
            listeners.put(port, s);
        }
        return s;
    }

    /** Sends a whole reply. */
    static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
