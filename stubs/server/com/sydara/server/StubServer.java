/*
 * Stand-in for the app's web server, which can't be had: one HttpServer on 127.0.0.1:80 that
 * answers each path the app calls with the XML its handlers parse, computed from an in-memory
 * store (Store) and the seed data file seed.xml. stubs/hosts points every host name the app uses
 * here. The areas' paths are registered by the *Routes classes beside this one.
 */
package com.sydara.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Answers one request with the text of the reply (XML, or null for 404). */
    public interface Route {
        String answer(Request req) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        LoginRoutes.register();
        MessagesRoutes.register();
        DynamicsRoutes.register();
        MyClassRoutes.register();
        CanonRoutes.register();
        FunchatRoutes.register();
        RegisterRoutes.register();
        FaqRoutes.register();
        DrawRoutes.register();
        FamousRoutes.register();
        MainRoutes.register();
        FriendsRoutes.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Request req = parse(ex);
            Route route = ROUTES.get(req.path);
            byte[] body;
            String type = "text/xml; charset=UTF-8";
            if (route != null) {
                String xml = route.answer(req);
                body = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
                if (req.cookie != null) {
                    ex.getResponseHeaders().add("Set-Cookie", "SID=" + req.cookie + "; Path=/");
                }
            } else {
                body = Store.picture(req.path);
                type = "image/png";
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.path = ex.getRequestURI().getPath();
        req.host = ex.getRequestHeaders().getFirst("Host");
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";\\s*")) {
                if (c.startsWith("SID=")) {
                    req.session = c.substring(4);
                }
            }
        }
        if (ex.getRequestURI().getRawQuery() != null) {
            form(ex.getRequestURI().getRawQuery(), req.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            // httpmime puts "; charset=..." after the boundary
            multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0], req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.ISO_8859_1), req.params);
        }
        return req;
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Request req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attr(head, "name");
            if (name == null) {
                continue;
            }
            if (attr(head, "filename") != null) {
                req.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
