/*
 * Stand-in for the collector that the SDK posts events and crash reports to
 * (TrackerBuildConfig.BASE_URL), which can't be had here. An HTTP server on 127.0.0.1 that answers
 * each POST with 200 and keeps every body it received, in order.
 *
 * Run alone: java stubs/CollectorStub.java PORT   (prints each body on one line)
 * Point the SDK at it with the system property com.kakao.ad.baseUrl=http://127.0.0.1:PORT/
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CollectorStub {

    private final HttpServer server;
    private final List<String> bodies = new ArrayList<>();
    private final boolean print;

    private CollectorStub(int port, boolean print) throws IOException {
        this.print = print;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if ("POST".equals(exchange.getRequestMethod())) {
                    received(read(exchange.getRequestBody()));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(405, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the stand-in; port 0 takes a free one. */
    public static CollectorStub start(int port) throws IOException {
        return new CollectorStub(port, false);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bodies received so far, in order. */
    public synchronized List<String> bodies() {
        return new ArrayList<>(bodies);
    }

    /** Waits up to timeoutMillis for at least count bodies; returns those received. */
    public synchronized List<String> await(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (bodies.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return bodies();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void received(String body) {
        bodies.add(body);
        if (print) {
            System.out.println(body.replace('\n', ' ').replace('\r', ' '));
        }
        notifyAll();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        CollectorStub stub = new CollectorStub(Integer.parseInt(args[0]), true);
        System.err.println("Collector stand-in listening on " + stub.url());
    }
}
