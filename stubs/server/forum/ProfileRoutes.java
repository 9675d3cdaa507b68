// Stand-in forum server (stubs/): routes for profile and personal lists, messages, review queue.
// The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ProfileRoutes {

    /** Rows per page of the paged lists. */
    static final int PAGE = 10;

    private ProfileRoutes() {
    }

    static void register(ForumServer s) {
        s.route("/api/user.html", null, ProfileRoutes::user);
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
}
