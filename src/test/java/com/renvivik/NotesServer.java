/*
 * A test HTTP server on the loopback address that answers every path with one handler. Each
 * request is first logged as "path body" in a shared list, then given a status and a reply. Tests
 * call configure to point the application at the server, then call received to check what arrived.
 * The handler runs on the server's threads while tests read from their own thread, so the log is
 * synchronized and the notes reply is volatile.
 */
package com.renvivik;

import com.renvivik.model.NetworkConfig;
import com.renvivik.tools.Config;
import com.renvivik.tools.GlobalFunctions;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A notes server on this machine for the sync tests: it answers the three pages with the notes
 * given, records every request (path and decoded body) and refuses a login other than me/secret.
 */
public class NotesServer {

    /**
     * Written by the handler threads and read by the test thread, so it is synchronized; received
     * iterates over a copy so adding during a scan cannot break it.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Served by /Pensees/xmlView; a test can swap it at any time, and by default it is a response
     * element with no notes.
     */
    public volatile String notesXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><reponse></reponse>";
    private final HttpServer server;

    public NotesServer() throws Exception {
        // Port 0 lets the system choose a free port, and url() reads the chosen port back after
        // binding.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The whole body is URL-decoded, so form fields sent as data%5BUser%5D... can be
            // matched as data[User]... below.
            String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + body);
            String answer = "ok";
            int code = 200;
            // Only /Pensees/ paths are checked, and both substrings may appear anywhere in the
            // body, so "data[User][logon]=me&data[User][valid]=wrong" gets 403 while other paths
            // always get 200 "ok".
            if (path.startsWith("/Pensees/") && !(body.contains("data[User][logon]=me") && body.contains("data[User][valid]=secret"))) {
                code = 403;
            } else if (path.equals("/Pensees/xmlView")) {
                answer = notesXml;
            } else if (path.equals("/Pensees/userpayed")) {
                answer = "<reponse><pay>0</pay></reponse>";
            }
            byte[] bytes = answer.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count, so replies with
            // non-ASCII notes are not cut short.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the settings at this server, as the settings window does. */
    public void configure(String password, boolean synchronize) {
        // The NetworkConfig object the settings window holds is changed in place and then stored,
        // so code that already holds it sees the new values.
        NetworkConfig net = GlobalFunctions.getConfigUI().getNetConfig();
        net.setUrl(url());
        net.setUserName("me");
        net.setPassword(password);
        net.setSynchronize(synchronize);
        Config.set("netConfig", net);
    }

    /**
     * The path is matched as a prefix of each "path body" record, and the text may occur anywhere
     * in the record.
     */
    public boolean received(String path, String text) {
        for (String request : new ArrayList<String>(requests)) {
            if (request.startsWith(path) && request.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public void stop() {
        server.stop(0);
    }
}
