// Stand-in forum server (stubs/): routes for threads: thread detail, replies, moderation, coins and reports.
// The stand-in replaces the real forum server, which the app cannot reach here.
// Callers: tza (detail, replies, like, follow, star, comment, reply, review), glsz (thread menu),
// djhf (reply menu), SongJinBiDialog (coins), jubaod (report). tza's follow (?s=friend/friend_state) is
// answered by ProfileRoutes.follow, which grjm shares.
package forum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ThreadRoutes {

    private ThreadRoutes() {
    }

    static void register(ForumServer s) {
        s.route("/", "Api/article", ThreadRoutes::article);
        s.route("/", "Api/pllb", ThreadRoutes::replies);
        s.route("/", "s=post/vote", ThreadRoutes::like);
        s.route("/", "s=thread/star", ThreadRoutes::star);
        s.route("/api/Post", null, ThreadRoutes::comment);
        s.route("/api/huifu", null, ThreadRoutes::reply);
        s.route("/api/tzsh", null, q -> review(q, true));
        s.route("/api/tzbtg", null, q -> review(q, false));
        s.route("/", "s=thread/del", ThreadRoutes::deleteThread);
        s.route("/", "s=thread/top", ThreadRoutes::topThread);
        s.route("/", "s=thread/set_state", ThreadRoutes::lockThread);
        s.route("/", "s=plugins/stamp", ThreadRoutes::stamp);
        s.route("/", "s=post/del", ThreadRoutes::deletePost);
        s.route("/api/zdpl", null, ThreadRoutes::topPost);
        s.route("/", "Thread/aReward.html", ThreadRoutes::reward);
        s.route("/", "s=plugins/jubao", ThreadRoutes::report);
    }

    /** A thread that is there (not deleted), by a tid parameter, or null. */
    private static State.Thread thread(Req q, String key) {
        State.Thread t = q.state.threads.get(q.intParam(key, -1));
        return t == null || t.deleted ? null : t;
    }

    private static boolean may(State.User u, State.Thread t) {
        return u.moderator || u.name.equals(t.author);
    }

    /** tza: tid; "error": true means found; the flags tzzz, is_post, is_follow, star, dzl are the session user's. */
    static void article(Req q) throws Exception {
        State st = q.state;
        State.Thread t = thread(q, "tid");
        if (t == null) {
            q.json(Json.obj("error", false, "msg", "主题不存在"));
            return;
        }
        t.views++;
        State.User me = q.user();
        State.User a = st.userByName(t.author);
        State.Board b = st.boards.get(t.fid);
        long posts = st.posts.values().stream().filter(p -> p.tid == t.tid && !p.deleted).count();
        Map<String, Object> td = Json.obj("title", t.title, "uid", a.uid, "summary", t.content, "user", a.name,
                "avatar", Json.obj("a", State.url(a.avatar)), "atime", "" + t.time, "state", t.locked ? 1 : 0,
                "posts", "" + posts, "shenhe", t.state, "star", "" + (me != null && t.stars.contains(me.name)),
                "goods", "" + t.likes.size(), "img", String.join(",", t.images));
        q.json(Json.obj("error", true, "data", Json.obj("thread_data", td,
                "result", a.certColor.equals("#FFFFFF") ? "" : "rz", "txk", a.frame,
                "bktp", b == null ? "" : State.url(b.icon), "dzl", "" + (me != null && t.likes.contains(me.name)),
                "bkmz", b == null ? "" : b.name, "tzzz", "" + (me != null && me.name.equals(t.author)),
                "is_post", "" + (me != null && me.moderator), "user_lv", Rows.level(st, a), "rztp", "",
                "rzmz", a.certName, "rzys", a.certColor,
                "is_follow", "" + (me != null && me.follows.contains(a.name)))));
    }

    /** tza: tid, pageid; pinned replies first, then oldest first; plzz is the session user's. */
    static void replies(Req q) throws Exception {
        State st = q.state;
        State.User me = q.user();
        State.Thread t = thread(q, "tid");
        List<State.Post> all = new ArrayList<>();
        if (t != null) {
            for (State.Post p : st.posts.values()) {
                if (p.tid == t.tid && !p.deleted) all.add(p);
            }
        }
        List<State.Post> shown = new ArrayList<>();
        for (State.Post p : all) {
            if (p.top) shown.add(p);
        }
        for (State.Post p : all) {
            if (!p.top) shown.add(p);
        }
        List<Object> rows = new ArrayList<>();
        for (State.Post p : ProfileRoutes.page(shown, q.intParam("pageid", 1))) {
            State.User a = st.userByName(p.author);
            rows.add(Json.obj("user", a.name, "atime_str", ago(p.time), "avatar", Json.obj("a", State.url(a.avatar)),
                    "key", "" + (all.indexOf(p) + 1), "content", p.content, "uid", a.uid, "uid1", p.uid1,
                    "zzrz", p.author.equals(t.author), "txk", a.frame, "userlv", Rows.level(st, a), "top", p.top ? 1 : 0,
                    "rzys", a.certColor, "rzmz", a.certName, "result", a.certColor.equals("#FFFFFF") ? "" : "rz",
                    "nr", p.nr, "user1", p.user1, "pid", "" + p.pid, "plzz", "" + (me != null && me.name.equals(p.author))));
        }
        q.json(Json.obj("data", Json.obj("PostList", rows)));
    }

    /** A time as the reply rows show it. */
    static String ago(long time) {
        long d = State.now() - time;
        if (d < 60) return "刚刚";
        if (d < 3600) return d / 60 + "分钟前";
        if (d < 86400) return d / 3600 + "小时前";
        return d / 86400 + "天前";
    }

    /** tza zpdj: type=thread1, id; one like per user. */
    static void like(Req q) throws Exception {
        State.User me = q.user();
        State.Thread t = thread(q, "id");
        if (me == null) {
            q.json(Json.obj("info", "请先登录"));
        } else if (t == null) {
            q.json(Json.obj("info", "主题不存在"));
        } else if (!t.likes.add(me.name)) {
            q.json(Json.obj("info", "您已经赞过了"));
        } else {
            q.json(Json.obj("info", "投票成功"));
        }
    }

    /** tza scdj: tid; toggles the favourite; info is the new state. */
    static void star(Req q) throws Exception {
        State.User me = q.user();
        State.Thread t = thread(q, "tid");
        if (me == null) {
            q.json(Json.obj("info", "请先登录"));
        } else if (t == null) {
            q.json(Json.obj("info", "主题不存在"));
        } else if (t.stars.remove(me.name)) {
            q.json(Json.obj("info", "false"));
        } else {
            t.stars.add(me.name);
            q.json(Json.obj("info", "true"));
        }
    }

    /** Why the session user may not write in the thread, or null when they may. */
    private static String cannotWrite(Req q, State.User me, State.Thread t) {
        if (me == null) return "请先登录";
        if (t == null) return "主题不存在";
        if (q.param("content") == null || q.param("content").trim().isEmpty()) return "内容不能为空";
        if (t.locked && !me.moderator) return "帖子已锁定，无法回复";
        return null;
    }

    /** tza plk: id, content; a guest is told in info, the rest in msg. */
    static void comment(Req q) throws Exception {
        State.User me = q.user();
        State.Thread t = thread(q, "id");
        String no = cannotWrite(q, me, t);
        if (no != null) {
            q.json(me == null ? Json.obj("info", no) : Json.obj("msg", no));
            return;
        }
        q.state.addPost(t.tid, me.name, q.param("content"), 0);
        q.json(Json.obj("msg", "发表成功"));
    }

    /** tza hfal: id, content, uid1, nr, user1 (the reply answered); only msg is read. */
    static void reply(Req q) throws Exception {
        State.User me = q.user();
        State.Thread t = thread(q, "id");
        String no = cannotWrite(q, me, t);
        if (no != null) {
            q.json(Json.obj("msg", no));
            return;
        }
        State.Post p = q.state.addPost(t.tid, me.name, q.param("content"), 0);
        p.uid1 = q.intParam("uid1", 0);
        p.nr = q.param("nr") == null ? "" : q.param("nr");
        p.user1 = q.param("user1") == null ? "" : q.param("user1");
        q.json(Json.obj("msg", "发表成功"));
    }

    /** tza tzsha: tid (and domain_input, the reason, on reject); moderators only; the author gets a system message. */
    static void review(Req q, boolean pass) throws Exception {
        State.User me = q.user();
        State.Thread t = thread(q, "tid");
        if (me == null || !me.moderator) {
            q.json(Json.obj("msg", "没有权限"));
        } else if (t == null || t.state != State.PENDING) {
            q.json(Json.obj("msg", "该主题不在审核中"));
        } else {
            t.state = pass ? State.PUBLISHED : State.REJECTED;
            String reason = q.param("domain_input") == null ? "" : q.param("domain_input");
            q.state.message(t.author, pass ? "你的帖子《" + t.title + "》已通过审核，<a href=\"/?t/" + t.tid + ".html\">查看</a>"
                    : "你的帖子《" + t.title + "》未通过审核，原因：" + reason);
            q.json(Json.obj("msg", "操作成功"));
        }
    }

    /** glsz: id, yuanying (reason); a moderator or the author; 删除成功 closes tza. */
    static void deleteThread(Req q) throws Exception {
        State.User me = q.user();
        State.Thread t = thread(q, "id");
        if (me == null) {
            q.json(Json.obj("info", "请先登录"));
        } else if (t == null) {
            q.json(Json.obj("info", "主题不存在"));
        } else if (!may(me, t)) {
            q.json(Json.obj("info", "你没有权限"));
        } else {
            t.deleted = true;
            if (!me.name.equals(t.author)) {
                String reason = q.param("yuanying") == null ? "" : q.param("yuanying");
                q.state.message(t.author, "你的帖子《" + t.title + "》已被删除，原因：" + reason);
            }
            q.json(Json.obj("info", "删除成功"));
        }
    }

    /** The thread of a moderator's request (id or tid), or null after answering why not. */
    private static State.Thread moderated(Req q, String key) throws Exception {
        State.User me = q.user();
        State.Thread t = thread(q, key);
        if (me == null) {
            q.json(Json.obj("info", "请先登录"));
        } else if (!me.moderator) {
            q.json(Json.obj("info", "你没有权限"));
        } else if (t == null) {
            q.json(Json.obj("info", "主题不存在"));
        } else {
            return t;
        }
        return null;
    }

    /** glsz: id, type=on, top ("2" pinned site-wide, "0" not). */
    static void topThread(Req q) throws Exception {
        State.Thread t = moderated(q, "id");
        if (t == null) return;
        t.top = q.intParam("top", 0) == 2 ? 2 : 0;
        q.json(Json.obj("info", t.top == 2 ? "置顶成功" : "已取消置顶"));
    }

    /** glsz: id, state; its 确定锁定 button sends "0" and 取消锁定 "1", so "0" locks (detail state 1 shows locked). */
    static void lockThread(Req q) throws Exception {
        State.Thread t = moderated(q, "id");
        if (t == null) return;
        t.locked = q.intParam("state", 1) == 0;
        q.json(Json.obj("info", t.locked ? "锁定成功" : "已解除锁定"));
    }

    /** glsz: tid, type ("2" essence, "0" not). */
    static void stamp(Req q) throws Exception {
        State.Thread t = moderated(q, "tid");
        if (t == null) return;
        t.essence = q.intParam("type", 0) == 2;
        q.json(Json.obj("info", t.essence ? "已设置精华" : "已取消精华"));
    }

    /** djhf: id (pid); a moderator, the thread's author or the reply's author; only info is read. */
    static void deletePost(Req q) throws Exception {
        State.User me = q.user();
        State.Post p = q.state.posts.get(q.intParam("id", -1));
        State.Thread t = p == null || p.deleted ? null : q.state.threads.get(p.tid);
        if (me == null) {
            q.json(Json.obj("info", "请先登录"));
        } else if (t == null) {
            q.json(Json.obj("info", "评论不存在"));
        } else if (!may(me, t) && !me.name.equals(p.author)) {
            q.json(Json.obj("info", "你没有权限"));
        } else {
            p.deleted = true;
            q.json(Json.obj("info", "删除成功"));
        }
    }

    /** djhf: tid, id (pid), top ("1" pin, "0" unpin); a moderator or the thread's author. */
    static void topPost(Req q) throws Exception {
        State.User me = q.user();
        State.Post p = q.state.posts.get(q.intParam("id", -1));
        State.Thread t = p == null || p.deleted ? null : q.state.threads.get(p.tid);
        if (me == null) {
            q.json(Json.obj("msg", "请先登录"));
        } else if (t == null) {
            q.json(Json.obj("msg", "评论不存在"));
        } else if (!may(me, t)) {
            q.json(Json.obj("msg", "没有权限"));
        } else {
            p.top = q.intParam("top", 0) == 1;
            q.json(Json.obj("msg", p.top ? "置顶成功" : "已取消置顶"));
        }
    }

    /** SongJinBiDialog: id (the receiver's uid), num; the coins move from the session user; only msg is read. */
    static void reward(Req q) throws Exception {
        State.User me = q.user();
        State.User u = q.state.users.get(q.intParam("id", -1));
        int num = q.intParam("num", 0);
        if (me == null) {
            q.json(Json.obj("msg", "请先登录"));
        } else if (num <= 0) {
            q.json(Json.obj("msg", "请输入正确的金币数量"));
        } else if (u == null) {
            q.json(Json.obj("msg", "用户不存在"));
        } else if (u == me) {
            q.json(Json.obj("msg", "不能给自己送金币"));
        } else if (me.coins < num) {
            q.json(Json.obj("msg", "金币不足"));
        } else {
            me.coins -= num;
            u.coins += num;
            q.state.message(u.name, me.name + " 送给你 " + num + " 金币");
            q.json(Json.obj("msg", "赠送成功"));
        }
    }

    /** jubaod: tid, state (1..6, the kind), mess; 举报成功 closes it. */
    static void report(Req q) throws Exception {
        State.User me = q.user();
        State.Thread t = thread(q, "tid");
        int kind = q.intParam("state", 0);
        if (me == null) {
            q.json(Json.obj("info", "请先登录"));
        } else if (kind < 1 || kind > 6) {
            q.json(Json.obj("msg", "请选择举报类型"));
        } else if (t == null) {
            q.json(Json.obj("info", "主题不存在"));
        } else {
            q.state.addReport(t.tid, me.name, "" + kind, q.param("mess") == null ? "" : q.param("mess"));
            q.json(Json.obj("info", "举报成功"));
        }
    }
}
