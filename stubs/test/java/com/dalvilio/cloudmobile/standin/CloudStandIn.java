/*
 * Stand-in for the cloud API (identity, compute, monitoring, tickets, notifications, the dedicated
 * portal): one small HTTP server on a free loopback port with in-memory state. Its token answer's
 * service catalog points every service at itself. Each area's endpoints live in a class of their
 * own (IdentityApi, ...), registered in the constructor; they answer from what they were sent and
 * what they hold.
 */
package com.dalvilio.cloudmobile.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every cloud service over plain HTTP on one loopback port, and a request that no route
 * matches gets the same 404 body whatever its method or service, where the real cloud's services
 * each have their own HTTPS host and error bodies.
 */
public class CloudStandIn implements AutoCloseable {

    /** One HTTP call as the stand-in saw it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        public final List<String> groups;

        Call(String method, String path, Map<String, String> query, Map<String, String> headers, String body, List<String> groups) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.groups = groups;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** What a route answers. */
    public static class Reply {
        public final int status;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    public static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer mServer;
    private final List<Route> mRoutes = new CopyOnWriteArrayList<>();
    private final List<Call> mCalls = new CopyOnWriteArrayList<>();

    public final IdentityApi identity;
    public final MonitoringApi monitoring;
    public final ComputeApi compute;
    public final TicketsApi tickets;
    public final NotificationsApi notifications;
    public final SupportApi support;

    public CloudStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::serve);
        tickets = new TicketsApi(this);
        identity = new IdentityApi(this);
        monitoring = new MonitoringApi(this);
        compute = new ComputeApi(this);
        notifications = new NotificationsApi(this);
        support = new SupportApi(this);
        mServer.start();
    }

    /** http://127.0.0.1:port, the root every service of the catalog lives under. */
    public String root() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The identity API's address: the one setting the app reads (getAuthUri). */
    public String authUri() {
        return root() + "/v2.0";
    }

    /** Adds a route; pathRegex must match the whole path, its groups reach the handler. */
    public void route(String method, String pathRegex, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** Every call received so far, oldest first. */
    public List<Call> calls() {
        return Collections.unmodifiableList(mCalls);
    }

    public Call lastCall(String method, String pathPart) {
        for (int i = mCalls.size() - 1; i >= 0; i--) {
            Call call = mCalls.get(i);
            if (call.method.equals(method) && call.path.contains(pathPart)) {
                return call;
            }
        }
        return null;
    }

    public static Reply json(int status, Object value) throws IOException {
        return new Reply(status, JSON.writeValueAsString(value)).header("Content-Type", "application/json");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> headers = new LinkedHashMap<>();
        // Only the first value of each header is kept, under a lower-cased name, so a header sent
        // twice reaches a handler as one value; real services see every value.
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        String body = read(exchange.getRequestBody());
        Reply reply = new Reply(404, "{\"itemNotFound\":{\"code\":404,\"message\":\"Not found\"}}");
        for (Route route : mRoutes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(method) && matcher.matches()) {
                List<String> groups = new ArrayList<>();
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    groups.add(URLDecoder.decode(matcher.group(i), StandardCharsets.UTF_8));
                }
                Call call = new Call(method, path, query, headers, body, groups);
                mCalls.add(call);
                try {
                    reply = route.handler.handle(call);
                } catch (Exception e) {
                    // A handler's exception becomes a 500 whose message is the exception's text,
                    // not an error the real service would give.
                    reply = new Reply(500, "{\"message\":\"" + e + "\"}");
                }
                break;
            }
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        if (!reply.headers.containsKey("Content-Type")) {
            // Every reply is labeled JSON unless its route set another type, even one with no
            // body, such as a 204.
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // A repeated query key is joined with commas, so a=1&a=2 reaches the handler as "1,2"
            // rather than as two values.
            query.merge(key, value, (first, next) -> first + "," + next);
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
