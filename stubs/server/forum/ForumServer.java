// Stand-in forum server (stubs/): one HTTPS server answering for every host the app names.
// It replaces the real forum server, which the app cannot reach here.
// Usage: java forum.ForumServer <ip to bind, e.g. 127.0.0.1> <path of the stubs folder> [<mail folder>]
// The mails the forum would send (register codes) are printed, and written as files into the mail folder when given.
// Routes are matched on path plus raw query; a GET no route takes serves stubs/static/<path>.
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ForumServer {

    public static final String PASSWORD = "changeit";
    public static final int PORT = 443;

    /** A route's code; it answers through q.json / q.text / q.html / q.bytes. */
    public interface Handler {
        void handle(Req q) throws Exception;
    }

    private static final class Route {
        final String path, query;
        final Handler handler;

        Route(String path, String query, Handler handler) {
            this.path = path;
            this.query = query;
            this.handler = handler;
        }
    }

    public final State state;
    public final Path stubs;
    /** Folder the stand-in "sends" mail to (one file per mail, in a folder per address), or null. */
    public Path mail;
    private final List<Route> routes = new ArrayList<>();

    public ForumServer(State state, Path stubs) {
        this.state = state;
        this.stubs = stubs;
        CoreRoutes.register(this);
        AccountRoutes.register(this);
        BoardRoutes.register(this);
        ThreadRoutes.register(this);
        ProfileRoutes.register(this);
        FrameRoutes.register(this);
    }

    /**
     * Adds a route: the path must be equal (e.g. "/api/bkxx" or "/"); rawQueryPrefix, when not null,
     * must start the raw query (e.g. "Api/Forum" for /?Api/Forum?_no&id=1). The longest prefix wins.
     */
    public void route(String path, String rawQueryPrefix, Handler handler) {
        routes.add(new Route(path, rawQueryPrefix, handler));
    }

    private Route find(String path, String rawQuery) {
        Route best = null;
        for (Route r : routes) {
            if (!r.path.equals(path) || (r.query != null && !rawQuery.startsWith(r.query))) continue;
            if (best == null || len(r) > len(best)) best = r;
        }
        return best;
    }

    private static int len(Route r) {
        return r.query == null ? -1 : r.query.length();
    }

    private void handle(HttpExchange ex) {
        try {
            Req q = new Req(ex, state);
            synchronized (state) {
                Route r = find(q.path, q.rawQuery);
                if (r != null) {
                    r.handler.handle(q);
                } else {
                    serveFile(q);
                }
            }
            if (!q.answered) {
                q.status = 500;
                q.text("no answer");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the answer was already started
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(Req q) throws Exception {
        String rel = q.path.replaceFirst("^/+", "");
        byte[] data = q.state.files.get(rel);
        Path file = stubs.resolve("static").resolve(rel).normalize();
        if (data == null && q.method.equals("GET") && !rel.isEmpty()
                && file.startsWith(stubs.resolve("static")) && Files.isRegularFile(file)) {
            data = Files.readAllBytes(file);
        }
        if (data == null) {
            q.status = 404;
            q.text("not found");
            return;
        }
        q.bytes(data, type(rel));
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        ForumServer server = start(args.length > 0 ? args[0] : "127.0.0.1", Path.of(args.length > 1 ? args[1] : "stubs"));
        server.mail = args.length > 2 ? Path.of(args[2]) : null;
    }

    /** Seeds the state from stubs/seed.txt and starts serving on ip:443; returns the server. */
    public static ForumServer start(String ip, Path stubsFolder) throws Exception {
        Path stubs = stubsFolder.toAbsolutePath();
        ForumServer server = new ForumServer(State.load(stubs.resolve("seed.txt")), stubs);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(stubs.resolve("server.jks"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.createContext("/", server::handle);
        https.start();
        System.out.println("forum stand-in listening on https://" + ip + ":" + PORT + " (stubs: " + stubs + ")");
        return server;
    }
}
