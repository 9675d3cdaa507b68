// Stand-in forum server (stubs/): routes for avatar frames, medals and certification.
// The stand-in replaces the real forum server, which the app cannot reach here.
// The catalogues (rzy/grtxk.json, rzy/grxz.json) and the free-frames page (mf/mf.html) are static
// files in stubs/static/; the frame prices and medal rows are read from those same files.
package forum;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FrameRoutes {

    /** Catalogue rows by id (eid), as in the static files. */
    private static final Map<String, Map<?, ?>> FRAMES = new LinkedHashMap<>(), MEDALS = new LinkedHashMap<>();

    private FrameRoutes() {
    }

    static void register(ForumServer s) {
        load(s.stubs.resolve("static/rzy/grtxk.json"), FRAMES);
        load(s.stubs.resolve("static/rzy/grxz.json"), MEDALS);
        s.route("/api/txkd", null, FrameRoutes::owned);
        s.route("/api/gmtxk", null, FrameRoutes::buy);
        s.route("/api/txksy", null, FrameRoutes::wear);
        s.route("/api/xunzck", null, FrameRoutes::medals);
        s.route("/api/sqrzl", null, FrameRoutes::certify);
    }

    private static void load(Path file, Map<String, Map<?, ?>> into) {
        try {
            Map<?, ?> root = (Map<?, ?>) Json.parse(Files.readString(file, StandardCharsets.UTF_8));
            for (Object o : (List<?>) root.get("liebiao")) {
                into.put(String.valueOf(((Map<?, ?>) o).get("eid")), (Map<?, ?>) o);
            }
        } catch (Exception e) {
            throw new IllegalStateException("catalogue " + file, e);
        }
    }

    /** grtxk owned tab (api.example and app.example): mz, txid, syz (the frame worn, 0 none); guests get []. */
    static void owned(Req q) throws Exception {
        State.User u = q.user();
        List<Object> rows = new ArrayList<>();
        if (u != null) {
            for (String id : u.frames) {
                rows.add(Json.obj("mz", FRAMES.get(id).get("bt"), "txid", Integer.parseInt(id),
                        "syz", Integer.parseInt(u.frame)));
            }
        }
        q.json(Json.obj("data", rows));
    }

    /** grtxk buy: form id (eid), mz; takes the catalogue price (yw) in coins, or answers why not. */
    static void buy(Req q) throws Exception {
        State.User u = q.user();
        String id = q.param("id");
        Map<?, ?> frame = FRAMES.get(id);
        if (u == null) {
            q.json(Json.obj("msg", "请先登录"));
        } else if (frame == null) {
            q.json(Json.obj("msg", "头像框不存在"));
        } else if (u.frames.contains(id)) {
            q.json(Json.obj("msg", "你已拥有该头像框"));
        } else if (u.coins < Integer.parseInt((String) frame.get("yw"))) {
            q.json(Json.obj("msg", "易玩币不足"));
        } else {
            u.coins -= Integer.parseInt((String) frame.get("yw"));
            u.frames.add(id);
            q.json(Json.obj("msg", "购买成功"));
        }
    }

    /** grtxk wear: form id, an owned frame id, or 0 to take the worn one off. */
    static void wear(Req q) throws Exception {
        State.User u = q.user();
        String id = q.param("id");
        if (u == null) {
            q.json(Json.obj("msg", "请先登录"));
        } else if ("0".equals(id)) {
            u.frame = "0";
            q.json(Json.obj("msg", "已取消使用"));
        } else if (!u.frames.contains(id)) {
            q.json(Json.obj("msg", "你没有该头像框"));
        } else {
            u.frame = id;
            q.json(Json.obj("msg", "使用成功"));
        }
    }

    /** grxz my medals: bt, nr, tp of each medal the user owns; guests get []. */
    static void medals(Req q) throws Exception {
        State.User u = q.user();
        List<Object> rows = new ArrayList<>();
        if (u != null) {
            for (String id : u.medals) {
                Map<?, ?> m = MEDALS.get(id);
                rows.add(Json.obj("bt", m.get("bt"), "nr", m.get("nr"), "tp", m.get("tp")));
            }
        }
        q.json(Json.obj("data", rows));
    }

    /** grrz: form fs, the certification name asked for; recorded as the user's pending request. */
    static void certify(Req q) throws Exception {
        State.User u = q.user();
        String name = q.param("fs") == null ? "" : q.param("fs").trim();
        if (u == null) {
            q.json(Json.obj("msg", "请先登录"));
        } else if (name.isEmpty()) {
            q.json(Json.obj("msg", "认证名称不能为空"));
        } else if (!u.certRequest.isEmpty()) {
            q.json(Json.obj("msg", "你已提交过认证申请，请等待审核"));
        } else {
            u.certRequest = name;
            q.json(Json.obj("msg", "申请已提交，请等待审核"));
        }
    }
}
