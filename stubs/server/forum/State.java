// Stand-in forum server (stubs/): the forum's data, in memory, seeded from stubs/seed.txt.
// The stand-in replaces the real forum server, which the app cannot reach here.
// ForumServer runs every request while holding this object's lock, so handlers need no locking.
package forum;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class State {

    /** Base of the absolute URLs the stand-in hands out (every host serves the same files). */
    public static final String BASE = "https://forum.example/";
    /** Name of the session cookie issued at login. */
    public static final String COOKIE = "PHPSESSID";
    /** Thread.state values, as the app's `shenhe` field: 1 pending review (stamp shown), 2 published, 0 rejected. */
    public static final int REJECTED = 0, PENDING = 1, PUBLISHED = 2;

    public static class User {
        public int uid;
        public String name, password, email;
        public int coins = 100;
        public int sex = 1;                                   // 1 male, 2 female (as bjzld sends it)
        public String signature = "";
        public boolean moderator;
        public String avatar = "img/avatar.png";              // path under BASE
        public String frame = "0";                            // avatar frame worn, "0" none, "1".."8"
        public Set<String> frames = new LinkedHashSet<>();    // frame ids owned
        public Set<String> medals = new LinkedHashSet<>();    // medal ids owned
        public String certName = "", certColor = "#FFFFFF";  // certification badge, #FFFFFF = none
        public String certRequest = "";                       // pending certification request, "" none
        public long regTime, birth;
        public Set<String> follows = new LinkedHashSet<>();   // names this user follows
        public Set<String> fans = new LinkedHashSet<>();      // names following this user
    }

    public static class Section {
        public int id;
        public String name;
    }

    public static class Board {
        public int id, section;
        public String name, icon, intro = "", rules = "";   // icon: path under BASE
    }

    public static class Thread {
        public int tid, fid;
        public String author, title, content;
        public List<String> images = new ArrayList<>();       // absolute URLs
        public long time, lastReply;
        public int views;
        public Set<String> likes = new LinkedHashSet<>(), stars = new LinkedHashSet<>();
        public int state = PUBLISHED;
        public int top;                                       // 0 none, 2 pinned site-wide
        public boolean locked, essence, deleted;
    }

    public static class Post {
        public int pid, tid, replyTo;                         // replyTo: pid answered, 0 none
        public String author, content;
        public long time;
        public Set<String> likes = new LinkedHashSet<>();
        public boolean deleted;
        public boolean top;                                   // pinned in its thread
        public int uid1;                                      // a reply to a reply: uid, text and name quoted
        public String nr = "", user1 = "";
    }

    public static class Message {
        public int id;
        public String to, text;
        public long time;
        public boolean read;
    }

    public static class Report {
        public int id, tid;
        public String reporter, kind, text;
        public long time;
    }

    public final Map<Integer, Section> sections = new LinkedHashMap<>();
    public final Map<Integer, Board> boards = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Thread> threads = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    /** Uploaded files by path under BASE (e.g. "upload/3.png"), served back by ForumServer. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** "address code" mailed by zhucel's "get code", by the HY_EMAILA cookie (name=value) it set. */
    public final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 1, nextTid = 1, nextPid = 1, nextId = 1;

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static long startOfToday() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Absolute URL of a path under BASE; an absolute URL is returned as it is. */
    public static String url(String path) {
        return path.startsWith("http") ? path : BASE + path;
    }

    /** Reads the seed file; see stubs/seed.txt for the line forms. */
    public static State load(Path seed) throws IOException {
        State s = new State();
        Thread last = null;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+", 6);
            switch (w[0]) {
                case "section": {
                    Section x = new Section();
                    x.id = Integer.parseInt(w[1]);
                    x.name = w[2];
                    s.sections.put(x.id, x);
                    break;
                }
                case "board": {
                    Board b = new Board();
                    b.id = Integer.parseInt(w[1]);
                    b.section = Integer.parseInt(w[2]);
                    b.name = w[3];
                    b.icon = w[4];
                    if (w.length > 5) {
                        String[] ir = w[5].split("\\|", 2);
                        b.intro = ir[0].trim();
                        b.rules = ir.length > 1 ? ir[1].trim() : "";
                    }
                    s.boards.put(b.id, b);
                    break;
                }
                case "user":
                    s.addUser(w[1], w[2], w[3]).moderator = w.length > 4 && w[4].equals("moderator");
                    break;
                case "thread": {
                    String[] rest = line.split("\\s+", 4);
                    String[] tc = rest[3].split("\\|", 2);
                    last = s.addThread(Integer.parseInt(rest[1]), rest[2], tc[0].trim(), tc.length > 1 ? tc[1].trim() : "");
                    last.state = PUBLISHED;
                    break;
                }
                case "image":
                    last.images.add(url(w[1]));
                    break;
                case "oldthread": {
                    String[] rest = line.split("\\s+", 8);
                    String[] tc = rest[7].split("\\|", 2);
                    Thread t = s.addThread(Integer.parseInt(rest[1]), rest[2], tc[0].trim(), tc.length > 1 ? tc[1].trim() : "");
                    t.time = now() - 60L * Integer.parseInt(rest[3]);
                    t.lastReply = now() - 60L * Integer.parseInt(rest[4]);
                    t.views = Integer.parseInt(rest[5]);
                    t.top = Integer.parseInt(rest[6]);
                    break;
                }
                case "follow":
                    s.userByName(w[1]).follows.add(w[2]);
                    s.userByName(w[2]).fans.add(w[1]);
                    break;
                case "pending": {
                    String[] rest = line.split("\\s+", 4);
                    String[] tc = rest[3].split("\\|", 2);
                    s.addThread(Integer.parseInt(rest[1]), rest[2], tc[0].trim(), tc.length > 1 ? tc[1].trim() : "")
                            .state = PENDING;
                    break;
                }
                case "star":
                    for (Thread t : s.threads.values()) {
                        if (t.title.equals(w[2])) t.stars.add(w[1]);
                    }
                    break;
                case "post": {
                    String[] rest = line.split("\\s+", 4);
                    s.addPost(Integer.parseInt(rest[1]), rest[2], rest[3], 0);
                    break;
                }
                case "frame":                                 // frame <user> <id>: an avatar frame owned
                    s.userByName(w[1]).frames.add(w[2]);
                    break;
                case "medal":                                 // medal <user> <id>: a medal owned
                    s.userByName(w[1]).medals.add(w[2]);
                    break;
                case "message": {
                    String[] rest = line.split("\\s+", 3);
                    s.message(rest[1], rest[2]);
                    break;
                }
                case "messages": {
                    String[] rest = line.split("\\s+", 4);
                    for (int i = Integer.parseInt(rest[1]); i > 0; i--) s.message(rest[2], rest[3]);
                    break;
                }
                default:
                    throw new IOException("seed: unknown line: " + line);
            }
        }
        return s;
    }

    public User addUser(String name, String password, String email) {
        User u = new User();
        u.uid = nextUid++;
        u.name = name;
        u.password = password;
        u.email = email;
        u.regTime = now();
        u.birth = u.regTime - 20L * 365 * 86400;
        users.put(u.uid, u);
        return u;
    }

    /** A new thread, published; the caller sets state = PENDING where review is wanted. */
    public Thread addThread(int fid, String author, String title, String content) {
        Thread t = new Thread();
        t.tid = nextTid++;
        t.fid = fid;
        t.author = author;
        t.title = title;
        t.content = content;
        t.time = t.lastReply = now();
        threads.put(t.tid, t);
        return t;
    }

    /** A new reply; it also moves the thread's last-reply time. */
    public Post addPost(int tid, String author, String content, int replyTo) {
        Post p = new Post();
        p.pid = nextPid++;
        p.tid = tid;
        p.author = author;
        p.content = content;
        p.replyTo = replyTo;
        p.time = now();
        posts.put(p.pid, p);
        Thread t = threads.get(tid);
        if (t != null) t.lastReply = p.time;
        return p;
    }

    /** A system message to a user. */
    public Message message(String to, String text) {
        Message m = new Message();
        m.id = nextId++;
        m.to = to;
        m.text = text;
        m.time = now();
        messages.add(m);
        return m;
    }

    public Report addReport(int tid, String reporter, String kind, String text) {
        Report r = new Report();
        r.id = nextId++;
        r.tid = tid;
        r.reporter = reporter;
        r.kind = kind;
        r.text = text;
        r.time = now();
        reports.add(r);
        return r;
    }

    /** Stores an uploaded file and returns its path under BASE. */
    public String store(byte[] data, String ext) {
        String path = "upload/" + (nextId++) + "." + ext;
        files.put(path, data);
        return path;
    }

    public User userByName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name)) return u;
        }
        return null;
    }

    /** The user of a Cookie header's first name=value pair (e.g. "PHPSESSID=ab12"), or null. */
    public User userByCookie(String cookie) {
        if (cookie == null) return null;
        String c = cookie.trim();
        if (!c.startsWith(COOKIE + "=")) return null;
        Integer uid = sessions.get(c.substring(COOKIE.length() + 1));
        return uid == null ? null : users.get(uid);
    }

    /** Starts a session for the user; returns the cookie value (sent as COOKIE=value). */
    public String newSession(User u) {
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        sessions.put(token, u.uid);
        return token;
    }

    /** A new session token when the name and password fit, else null. */
    public String login(String name, String password) {
        User u = userByName(name);
        return u != null && u.password.equals(password) ? newSession(u) : null;
    }

    /** Published, not deleted threads of a board, newest first. */
    public List<Thread> boardThreads(int fid) {
        return threads.values().stream().filter(t -> t.fid == fid && !t.deleted && t.state == PUBLISHED)
                .sorted((a, b) -> Long.compare(b.time, a.time) != 0 ? Long.compare(b.time, a.time) : b.tid - a.tid)
                .collect(Collectors.toList());
    }

    /** Threads waiting for review. */
    public List<Thread> pendingThreads() {
        return threads.values().stream().filter(t -> !t.deleted && t.state == PENDING).collect(Collectors.toList());
    }

    public int unreadMessages(String user) {
        return (int) messages.stream().filter(m -> m.to.equals(user) && !m.read).count();
    }
}
