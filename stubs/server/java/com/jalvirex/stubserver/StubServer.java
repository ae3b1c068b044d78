// Stand-in for the app's backend servers (stubs/server): one HTTP server on 127.0.0.1 that answers every path the app's tasks call.
package com.jalvirex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    private final Store store = new Store();
    private final Map<String, Api.Handler> routes = new HashMap<>();
    private final Rooms rooms;
    private final Data data;

    /** The broker address chat/server hands out: argument 2 or -Dstub.broker, else 127.0.0.1:1885. */
    static String broker() {
        return System.getProperty("stub.broker", "127.0.0.1:1885");
    }

    private StubServer(int port) throws Exception {
        data = new Data(dataDir());
        Football football = new Football(data, store);
        Users users = new Users(data, store);
        Orders orders = new Orders(data, store);
        rooms = new Rooms(data, store, orders);
        football.register(routes);
        new Basketball(data, store, football).register(routes);
        users.register(routes);
        new Money(data, store).register(routes);
        orders.register(routes);
        new Analyses(data, store).register(routes);
        rooms.register(routes);
        new Misc(data, store).register(routes);
        new Weibo(data, store).register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        rooms.connect(broker());
    }

    /** The data folder: -Dstub.data, else stubs/server/data found from the working directory. */
    private static File dataDir() {
        String set = System.getProperty("stub.data");
        if (set != null) return new File(set);
        for (String c : new String[] {"stubs/server/data", "server/data", "data", "../stubs/server/data", "../../stubs/server/data"}) {
            if (new File(c, "football.json").isFile()) return new File(c);
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstub.data");
    }

    public static StubServer start(int port) throws IOException {
        try {
            return new StubServer(port);
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Sets the published app version (misc.json's update.version; null = the app's own) while running: for tests. */
    public void publishVersion(String version) {
        synchronized (store) {
            data.misc.getAsJsonObject("update").addProperty("version", version);
        }
    }

    public void stop() {
        rooms.close();
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath().replaceAll("/+$", "");
        Api.Req r = new Api.Req(path.isEmpty() ? "/" : path);
        Object answer;
        try {
            Api.parseQuery(uri.getRawQuery(), r.p);
            r.host = ex.getRequestHeaders().getFirst("Host") == null ? "127.0.0.1:" + getPort() : ex.getRequestHeaders().getFirst("Host");
            byte[] body = Api.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/") && type.contains("boundary=")) {
                Api.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim(), r);
            } else if (body.length > 0) {
                Api.parseQuery(new String(body, StandardCharsets.ISO_8859_1), r.p);
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            for (String header : cookies == null ? java.util.Collections.<String>emptyList() : cookies) {
                for (String c : header.split(";")) {
                    if (c.trim().startsWith("PHPSESSID=")) r.sid = c.trim().substring(10);
                }
            }
            synchronized (store) {
                r.user = r.sid == null ? null : store.users.get(store.sessions.get(r.sid));
                if (r.user != null) {
                    store.lastUid = r.user.uid;
                    for (String k : new String[] {"rid", "room_id"}) {
                        if (!r.s(k).isEmpty()) store.roomUid.put(r.s(k), r.user.uid);
                    }
                }
                Api.Handler h = routes.get(r.path);
                if (h != null) answer = h.handle(r);
                else if (r.path.startsWith("/uploads/")) answer = Rooms.serve(store, r.path);
                else answer = Api.res(1, "未知接口: " + r.path, null);
            }
        } catch (Api.Fail f) {
            answer = Api.res(f.code, f.getMessage(), null);
        } catch (Exception e) {
            System.out.println("[stub-server] error on " + r.path + ": " + e);
            answer = Api.res(-500, "服务器错误: " + e, null);
        }
        byte[] out;
        if (answer instanceof Api.Raw) {
            out = ((Api.Raw) answer).body;
            ex.getResponseHeaders().set("Content-Type", ((Api.Raw) answer).type);
        } else {
            out = Api.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        if (r.newSid != null) {
            ex.getResponseHeaders().add("Set-Cookie", r.newSid.isEmpty() ? "PHPSESSID=deleted; Path=/; Max-Age=0" : "PHPSESSID=" + r.newSid + "; Path=/");
        }
        ex.sendResponseHeaders(answer instanceof Api.Raw ? ((Api.Raw) answer).status : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        if (args.length > 1) System.setProperty("stub.broker", args[1]);
        StubServer s = start(port);
        System.out.println("[stub-server] listening on http://127.0.0.1:" + s.getPort() + " (broker " + broker() + ")");
    }
}
