// A stand-in for the notes web server, used to run the sync on this machine. It is not the real
// server: notes are kept in memory only and are lost when it stops.
// Run: java stubs/SyncServer.java PORT USER PASSWORD

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SyncServer {

    private static final String[] FIELDS = {"texte", "dateheurepublier", "dateheurerappel", "color",
            "datecreation", "w", "h", "y", "x", "font", "visible", "selecteddaysoftheweek",
            "selectedmonthesoftheyear", "repeatyear"};

    private static final List<Map<String, String>> notes = new ArrayList<>();
    private static int nextId = 1;
    private static String user;
    private static String password;

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java stubs/SyncServer.java PORT USER PASSWORD");
            System.exit(1);
        }
        user = args[1];
        password = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", SyncServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("listening on 127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String outcome;
        try {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean known = path.equals("/Pensees/xmlView") || path.equals("/Pensees/loadXmlPensee")
                    || path.equals("/Pensees/userpayed");
            if (!known) {
                outcome = "200 hello";
                send(ex, 200, "text/plain", "Notes sync stand-in server is running.\n");
            } else if (!user.equals(form.get("data[User][logon]")) || !password.equals(form.get("data[User][valid]"))) {
                outcome = "403";
                send(ex, 403, "text/plain", "Login failed\n");
            } else if (path.equals("/Pensees/xmlView")) {
                String[] xml = notesXml();
                outcome = "served " + xml[1] + " notes";
                send(ex, 200, "text/xml; charset=UTF-8", xml[0]);
            } else if (path.equals("/Pensees/loadXmlPensee")) {
                int saved = store(form.getOrDefault("data[User][swaxs]", ""));
                outcome = "stored " + saved + " notes";
                send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><reponse><saved>" + saved + "</saved></reponse>");
            } else {
                outcome = "pay 0";
                send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><reponse><pay>0</pay></reponse>");
            }
        } catch (Exception e) {
            outcome = "500 " + e;
            send(ex, 500, "text/plain", "Error: " + e.getMessage() + "\n");
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + outcome);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static synchronized String[] notesXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reponse>");
        for (Map<String, String> note : notes) {
            sb.append("<pensee>");
            for (Map.Entry<String, String> e : note.entrySet()) {
                if (!e.getValue().isEmpty()) {
                    String tag = e.getKey().equals("id") ? "ID" : e.getKey();
                    sb.append('<').append(tag).append('>').append(escape(e.getValue())).append("</").append(tag).append('>');
                }
            }
            sb.append("</pensee>");
        }
        sb.append("</reponse>");
        return new String[] {sb.toString(), String.valueOf(notes.size())};
    }

    private static synchronized int store(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        NodeList list = doc.getElementsByTagName("Pensee");
        for (int i = 0; i < list.getLength(); i++) {
            Element el = (Element) list.item(i);
            String id = text(el, "id").trim();
            String created = text(el, "datecreation").trim();
            Map<String, String> target = null;
            for (Map<String, String> note : notes) {
                if (!id.isEmpty() && note.get("id").equals(id)) {
                    target = note;
                    break;
                }
            }
            for (int j = 0; target == null && j < notes.size(); j++) {
                if (!created.isEmpty() && notes.get(j).get("datecreation").trim().equals(created)) {
                    target = notes.get(j);
                }
            }
            if (target == null) {
                target = new LinkedHashMap<>();
                target.put("id", String.valueOf(nextId++));
                notes.add(target);
            }
            for (String field : FIELDS) {
                target.put(field, text(el, field));
            }
        }
        return list.getLength();
    }

    private static String text(Element parent, String name) {
        NodeList nl = parent.getElementsByTagName(name);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
