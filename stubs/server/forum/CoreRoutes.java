// Stand-in forum server (stubs/): core routes: the board list, the messages tab and the daily tasks page.
// The stand-in replaces the real forum server, which the app cannot reach here.
// The launch image (rzy/gg.json) and the banner (ggxy/bkgg.json) are static files in stubs/static/.
package forum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(ForumServer s) {
        s.route("/", "Api/Forum", CoreRoutes::forumList);
        s.route("/api/user/", null, CoreRoutes::messageTab);
        s.route("/plugins/task.html", null, CoreRoutes::tasks);
    }

    /** bankuai: sections (lanmu) and their boards (forumlist), ids as strings. */
    static void forumList(Req q) throws Exception {
        State st = q.state;
        List<Object> lanmu = new ArrayList<>();
        for (State.Section x : st.sections.values()) {
            lanmu.add(Json.obj("id", "" + x.id, "name", x.name));
        }
        List<Object> forums = new ArrayList<>();
        for (State.Board b : st.boards.values()) {
            forums.add(Json.obj("id", "" + b.id, "fgid", "" + b.section, "name", b.name,
                    "icon", State.url(b.icon), "threads", "" + st.boardThreads(b.id).size()));
        }
        q.json(Json.obj("lanmu", lanmu, "forumlist", forums));
    }

    /** ltxxa: the system-message entry with its unread count; a moderator also gets the review count. */
    static void messageTab(Req q) throws Exception {
        State st = q.state;
        State.User u = q.user();
        List<Object> friends = new ArrayList<>();
        Map<String, Object> me = Json.obj("user", "", "uid", "0", "avatar", Json.obj("a", ""));
        if (u != null) {
            me = Json.obj("user", u.name, "uid", "" + u.uid, "avatar", Json.obj("a", State.url(u.avatar)));
            friends.add(Json.obj("uid2", "0", "user", "系统消息", "ps", "系统通知", "c", st.unreadMessages(u.name),
                    "avatar", Json.obj("b", "img/sys.png")));
        }
        q.json(Json.obj("data", Json.obj("$data", me, "result", u != null && u.moderator ? 1 : 0,
                "shenhe_sum", st.pendingThreads().size(), "friend_list", friends)));
    }

    /** mrrw: the daily tasks, in the HTML its three regexes read (no whitespace inside h1/p/badge). */
    static void tasks(Req q) throws Exception {
        State st = q.state;
        State.User u = q.user();
        String name = u == null ? "" : u.name;
        long today = State.startOfToday();
        long threads = st.threads.values().stream().filter(t -> t.author.equals(name) && t.time >= today).count();
        long replies = st.posts.values().stream().filter(p -> p.author.equals(name) && p.time >= today).count();
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>每日任务</title></head><body><ul>");
        task(sb, "每日登录", "登录账号即可完成", u != null ? 1 : 0, 1);
        task(sb, "发表帖子", "每天发表1个帖子", threads, 1);
        task(sb, "回复帖子", "每天回复 3 次", replies, 3);
        q.html(sb.append("</ul></body></html>").toString());
    }

    private static void task(StringBuilder sb, String title, String desc, long done, long goal) {
        String badge = done >= goal ? "<span class=\"badge badge-success\">已完成</span>"
                : "<span class=\"badge\">" + done + "/" + goal + "</span>";
        sb.append("<li><div class=\"content\"><h1>").append(title).append("</h1><p>").append(desc)
                .append("</p></div><div class=\"right\" class=\"actionsheet-item\">").append(badge).append("</div></li>");
    }
}
