// Stand-in forum server (stubs/): routes for boards: board info and thread lists, search and publishing.
// The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class BoardRoutes {

    private BoardRoutes() {
    }

    static void register(ForumServer s) {
        s.route("/api/bkxx", null, BoardRoutes::boardInfo);
        s.route("/api/bankuai", null, BoardRoutes::boardThreads);
        s.route("/api/shousuo", null, BoardRoutes::searchThreads);
        s.route("/api/ssyh", null, BoardRoutes::searchUsers);
        s.route("/", "post/upload.html", BoardRoutes::upload);
        s.route("/", "post.html", BoardRoutes::publish);
    }

    /** A path under State.BASE as the lists send avatar.a (the app puts its host in front). */
    static String rel(String path) {
        return path.startsWith(State.BASE) ? path.substring(State.BASE.length()) : path;
    }

    /** bkqd header: fid; counts, intro, rules, the moderators' images and the board's pinned threads. */
    static void boardInfo(Req q) throws Exception {
        State st = q.state;
        State.Board b = st.boards.get(q.intParam("fid", -1));
        if (b == null) {
            q.json(Json.obj("error", "版块不存在"));
            return;
        }
        List<State.Thread> threads = st.boardThreads(b.id);
        long posts = st.posts.values().stream()
                .filter(p -> !p.deleted && threads.stream().anyMatch(t -> t.tid == p.tid)).count();
        List<Object> mods = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (u.moderator) mods.add(State.url(u.avatar));
        }
        List<Object> top = new ArrayList<>();
        for (State.Thread t : threads) {
            if (t.top != 0) top.add(Json.obj("tid", "" + t.tid, "title", t.title));
        }
        q.json(Json.obj("forum_data", Json.obj("threads", "" + threads.size(), "posts", "" + posts, "html", b.intro,
                "bangui", b.rules, "bktp", mods), "top_threads", top));
    }

    /** bkqd rows: fid, pageid; type=Btime by last reply, rd=views by views, else newest first. */
    static void boardThreads(Req q) throws Exception {
        State st = q.state;
        List<State.Thread> threads = new ArrayList<>(st.boardThreads(q.intParam("fid", -1)));
        if ("Btime".equals(q.param("type"))) {
            threads.sort(Comparator.comparingLong((State.Thread t) -> -t.lastReply));
        } else if ("views".equals(q.param("rd"))) {
            threads.sort(Comparator.comparingInt((State.Thread t) -> -t.views));
        }
        List<Object> rows = new ArrayList<>();
        for (State.Thread t : ProfileRoutes.page(threads, q.intParam("pageid", 1))) {
            Map<String, Object> row = Rows.thread(st, t);
            row.put("avatar", Json.obj("a", rel(st.userByName(t.author).avatar)));
            rows.add(row);
        }
        q.json(Json.obj("thread_list", rows));
    }

    /** sskd threads tab: title (part of the title), pageid; published threads, newest first. */
    static void searchThreads(Req q) throws Exception {
        State st = q.state;
        String title = q.param("title") == null ? "" : q.param("title");
        List<State.Thread> found = new ArrayList<>();
        for (State.Thread t : st.threads.values()) {
            if (!t.deleted && t.state == State.PUBLISHED && t.title.contains(title)) found.add(0, t);
        }
        List<Object> rows = new ArrayList<>();
        for (State.Thread t : ProfileRoutes.page(found, q.intParam("pageid", 1))) {
            Map<String, Object> row = Rows.thread(st, t);
            State.User a = st.userByName(t.author);
            row.put("name", row.get("bkmz"));
            row.put("result", a.certColor.equals("#FFFFFF") ? "" : "rz");
            row.put("avatar", Json.obj("a", rel(a.avatar)));
            rows.add(row);
        }
        q.json(Json.obj("thread_list", rows));
    }

    /** sskd users tab: user (part of the name); is_followed by the session's user. */
    static void searchUsers(Req q) throws Exception {
        State st = q.state;
        State.User me = q.user();
        String name = q.param("user") == null ? "" : q.param("user");
        List<Object> rows = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (!u.name.contains(name)) continue;
            rows.add(Json.obj("user", u.name, "is_followed", me != null && me.follows.contains(u.name) ? 1 : 0,
                    "avatar", Json.obj("a", State.url(u.avatar))));
        }
        q.json(Json.obj("data", Json.obj("data", rows)));
    }

    /** fabiao image: multipart part "photo" from a logged-in user; stored and served at the absolute file_path. */
    static void upload(Req q) throws Exception {
        Req.Upload photo = q.files.get("photo");
        if (q.user() == null) {
            q.json(Json.obj("error", true, "msg", "请先登录"));
        } else if (photo == null || photo.data.length == 0) {
            q.json(Json.obj("error", true, "msg", "没有收到图片"));
        } else {
            String path = q.state.store(photo.data, ext(photo.data));
            q.json(Json.obj("error", false, "file_path", State.url(path), "msg", "上传成功"));
        }
    }

    /** The file type from the first bytes (the app always says image/jpeg and sends no extension). */
    private static String ext(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "png";
        if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "gif";
        return "jpg";
    }

    /** fabiao publish: title, content, forum, img (comma list); the new thread waits for review. */
    static void publish(Req q) throws Exception {
        State st = q.state;
        State.User u = q.user();
        String title = q.param("title") == null ? "" : q.param("title").trim();
        String content = q.param("content") == null ? "" : q.param("content").trim();
        State.Board b = st.boards.get(q.intParam("forum", -1));
        String error = u == null ? "请先登录" : b == null ? "请选择板块" : title.isEmpty() ? "标题不能为空"
                : content.isEmpty() ? "内容不能为空" : null;
        if (error != null) {
            q.json(Json.obj("error", true, "info", error));
            return;
        }
        State.Thread t = st.addThread(b.id, u.name, title, content);
        t.state = State.PENDING;
        for (String img : (q.param("img") == null ? "" : q.param("img")).split(",")) {
            if (!img.trim().isEmpty()) t.images.add(img.trim());
        }
        q.json(Json.obj("error", false, "info", "发表成功", "id", t.tid));
    }
}
