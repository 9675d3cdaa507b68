// Stand-in forum server (stubs/): routes for profile and personal lists, messages, review queue.
// The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class ProfileRoutes {

    /** Rows per page of the paged lists. */
    static final int PAGE = 10;

    private ProfileRoutes() {
    }

    static void register(ForumServer s) {
        s.route("/api/user.html", null, ProfileRoutes::user);
        s.route("/", "s=friend/friend_state", ProfileRoutes::follow);
        s.route("/api/fensi", null, q -> people(q, true));
        s.route("/api/guanzhu", null, q -> people(q, false));
        s.route("/api/wdsc", null, ProfileRoutes::stars);
        s.route("/", "s=Friend/get_old_chat", ProfileRoutes::messages);
        s.route("/api/shtza", null, ProfileRoutes::pending);
    }

    /** One page of a list; past its end, an empty list. */
    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** grjm, wdtzh, wdhf, the me page: form user, type (thread or post), pageid; the full profile on every page. */
    static void user(Req q) throws Exception {
        State st = q.state;
        State.User u = st.userByName(q.param("user"));
        if (u == null) {
            q.json(Json.obj("error", "用户不存在"));
            return;
        }
        State.User viewer = q.user();
        Map<String, Object> data = Json.obj("result", u.certColor.equals("#FFFFFF") ? "" : "rz",
                "usergroup", u.moderator ? "版主" : "会员", "user_lv", Rows.level(st, u), "rztp", "",
                "followed", viewer == null ? "0" : viewer == u ? "false" : viewer.follows.contains(u.name) ? "1" : "0");
        int page = q.intParam("pageid", 1);
        List<Object> rows = new ArrayList<>();
        if ("post".equals(q.param("type"))) {
            List<State.Post> posts = new ArrayList<>();
            for (State.Post p : st.posts.values()) {
                if (p.author.equals(u.name) && !p.deleted) posts.add(0, p);
            }
            for (State.Post p : page(posts, page)) {
                State.Thread t = st.threads.get(p.tid);
                rows.add(Json.obj("user", p.author, "tid", "" + p.tid, "content", p.content,
                        "title", t == null ? "" : t.title, "etime", "" + p.time));
            }
            data.put("post_data", rows);
        } else {
            List<State.Thread> threads = new ArrayList<>();
            for (State.Thread t : st.threads.values()) {
                if (t.author.equals(u.name) && !t.deleted) threads.add(0, t);
            }
            for (State.Thread t : page(threads, page)) {
                rows.add(Rows.thread(st, t));
            }
            data.put("thread_data", rows);
        }
        data.put("data", Rows.profile(st, u));
        q.json(Json.obj("data", data));
    }

    /** grjm and tza: form uid; follows or unfollows that user, answering 添加成功! / 删除成功!. */
    static void follow(Req q) throws Exception {
        State.User me = q.user();
        State.User other = q.state.users.get(q.intParam("uid", 0));
        if (me == null) {
            q.json(Json.obj("info", "请先登录"));
        } else if (other == null) {
            q.json(Json.obj("info", "用户不存在"));
        } else if (other == me) {
            q.json(Json.obj("info", "不能关注自己"));
        } else if (me.follows.remove(other.name)) {
            other.fans.remove(me.name);
            q.json(Json.obj("info", "删除成功!"));
        } else {
            me.follows.add(other.name);
            other.fans.add(me.name);
            q.json(Json.obj("info", "添加成功!"));
        }
    }

    /**
     * gz: query fs (uid), pageid. api/fensi lists the users fs follows (关注列表), api/guanzhu the users
     * following fs (粉丝列表). A row's follow is that user's fan count, which gz shows as 粉丝:N.
     */
    static void people(Req q, boolean follows) throws Exception {
        State st = q.state;
        State.User u = st.users.get(q.intParam("fs", 0));
        List<String> names = new ArrayList<>();
        if (u != null) names.addAll(follows ? u.follows : u.fans);
        List<Object> rows = new ArrayList<>();
        for (String name : page(names, q.intParam("pageid", 1))) {
            State.User x = st.userByName(name);
            rows.add(Json.obj("user", x.name, "ps", x.signature, "follow", x.fans.size(), "avatar", Json.obj("a", x.avatar)));
        }
        q.json(Json.obj("pagedList", rows));
    }

    /** wdtzh 我的收藏: the threads the cookie's user has starred, newest thread first; avatar.a a path. */
    static void stars(Req q) throws Exception {
        State st = q.state;
        State.User u = q.user();
        List<State.Thread> starred = new ArrayList<>();
        for (State.Thread t : st.threads.values()) {
            if (u != null && !t.deleted && t.stars.contains(u.name)) starred.add(0, t);
        }
        List<Object> rows = new ArrayList<>();
        for (State.Thread t : page(starred, q.intParam("pageid", 1))) {
            Map<String, Object> row = Rows.thread(st, t);
            row.put("avatar", Json.obj("a", st.userByName(t.author).avatar));
            rows.add(row);
        }
        q.json(Json.obj("data", Json.obj("thread_data", rows)));
    }

    /** ltjma: the cookie's user's system messages, newest first (ltjma lists them reversed); reading marks them read. */
    static void messages(Req q) throws Exception {
        State.User u = q.user();
        List<Object> rows = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (State.Message m : q.state.messages) {
            if (u == null || !m.to.equals(u.name)) continue;
            m.read = true;
            rows.add(0, Json.obj("content", m.text, "uid2", 0, "time", f.format(new Date(m.time * 1000))));
        }
        q.json(rows);
    }

    /** tzsh: the threads waiting for review (shenhe 1); avatar.a a path. */
    static void pending(Req q) throws Exception {
        State st = q.state;
        List<Object> rows = new ArrayList<>();
        for (State.Thread t : st.pendingThreads()) {
            Map<String, Object> row = Rows.thread(st, t);
            row.put("avatar", Json.obj("a", st.userByName(t.author).avatar));
            rows.add(row);
        }
        q.json(Json.obj("thread_list", rows));
    }
}
