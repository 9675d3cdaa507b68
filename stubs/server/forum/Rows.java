// Stand-in forum server (stubs/): the rows several routes share: a thread as the app's lists read it,
// and a user's profile. The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

import java.util.Map;

final class Rows {

    private Rows() {
    }

    /** A user's level, "Lv:1".."Lv:9", from what the user has written. */
    static String level(State st, State.User u) {
        long n = st.threads.values().stream().filter(t -> t.author.equals(u.name) && !t.deleted).count()
                + st.posts.values().stream().filter(p -> p.author.equals(u.name) && !p.deleted).count();
        return "Lv:" + Math.min(9, 1 + n / 5);
    }

    /** One thread as the lists read it (board, profile, search, favourites, review queue). */
    static Map<String, Object> thread(State st, State.Thread t) {
        State.User a = st.userByName(t.author);
        State.Board b = st.boards.get(t.fid);
        long replies = st.posts.values().stream().filter(p -> p.tid == t.tid && !p.deleted).count();
        String summary = t.content.length() > 60 ? t.content.substring(0, 60) : t.content;
        String lv = level(st, a);
        return Json.obj("tid", "" + t.tid, "title", t.title, "user", t.author, "txk", a.frame, "summary", summary,
                "views", "" + t.views, "shenhe", t.state, "btime", "" + t.lastReply, "atime", "" + t.time,
                "posts", "" + replies, "goods", "" + t.likes.size(), "rzys", a.certColor, "rzmz", a.certName,
                "rztp", "", "result", a.certColor, "user_lv", lv, "userlv", lv, "img", String.join(",", t.images),
                "avatar", Json.obj("a", State.url(a.avatar)), "bkmz", b == null ? "" : b.name,
                "bktp", b == null ? "" : State.url(b.icon));
    }

    /** A user's profile (grjm's data.data, MainActivity's me page). */
    static Map<String, Object> profile(State st, State.User u) {
        long threads = st.threads.values().stream().filter(t -> t.author.equals(u.name) && !t.deleted).count();
        long posts = st.posts.values().stream().filter(p -> p.author.equals(u.name) && !p.deleted).count();
        return Json.obj("user", u.name, "uid", "" + u.uid, "age", "" + u.birth, "ps", u.signature,
                "gold", "" + u.coins, "posts", "" + posts, "threads", "" + threads, "follow", "" + u.follows.size(),
                "fans", "" + u.fans.size(), "ctime", "" + u.regTime, "sex", u.sex, "txk", u.frame, "email", u.email,
                "avatar", Json.obj("a", State.url(u.avatar)));
    }
}
