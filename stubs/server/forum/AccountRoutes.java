// Stand-in forum server (stubs/): routes for account: login, register (with the mailed code),
// edit profile and change password. The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(ForumServer s) {
        s.route("/", "Api/login", AccountRoutes::login);
        s.route("/", "user/getaddemailcode.html", q -> emailCode(q, s.mail));
        s.route("/", "user/add.html", q -> add(q, s.stubs));
        s.route("/api/bjzl", null, AccountRoutes::editProfile);
        s.route("/api/xgmm", null, AccountRoutes::changePassword);
    }

    /** dljma: form user, pass; "error": true means success (the app's convention), with one Set-Cookie. */
    static void login(Req q) throws Exception {
        State.User u = q.state.userByName(q.param("user"));
        if (u == null || !u.password.equals(q.param("pass"))) {
            q.json(Json.obj("error", false, "msg", "用户名或密码错误"));
            return;
        }
        q.login(u);
        q.json(Json.obj("error", true, "msg", "登录成功"));
    }

    /**
     * zhucel "get code": form email; mails a new 6-digit code (see ForumServer.mail) and keeps it with the
     * address under the HY_EMAILA cookie it sets (with HY_EMAILT, the time), which registering must send back.
     */
    static void emailCode(Req q, Path mailbox) throws Exception {
        String email = q.param("email");
        if (email == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            q.json(Json.obj("error", false, "info", "邮箱格式不正确"));
            return;
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        String sid = Long.toHexString(ThreadLocalRandom.current().nextLong());
        q.state.emailCodes.put("HY_EMAILA=" + sid, email + " " + code);
        q.ex.getResponseHeaders().add("Set-Cookie", "HY_EMAILA=" + sid + "; path=/");
        q.ex.getResponseHeaders().add("Set-Cookie", "HY_EMAILT=" + State.now() + "; path=/");
        String mail = "To: " + email + "\nSubject: 论坛注册验证码\n\n您的注册验证码是 " + code + "\n";
        System.out.println(mail);
        if (mailbox != null) {
            Path box = Files.createDirectories(mailbox.resolve(email));
            Files.writeString(box.resolve(System.currentTimeMillis() + ".txt"), mail, StandardCharsets.UTF_8);
        }
        q.json(Json.obj("error", true, "info", "验证码已发送至邮箱"));
    }

    /**
     * zhucel "register": form user, email, pass1, pass2, codec; the code (when static/rzy/yzm.json asks for
     * one) is checked against the address and code kept under the HY_EMAILA cookie sent. Only a new account
     * answers 账号注册成功.
     */
    static void add(Req q, Path stubs) throws Exception {
        State st = q.state;
        String user = q.param("user"), email = q.param("email"), pass1 = q.param("pass1"), code = q.param("codec");
        Map<?, ?> yzm = (Map<?, ?>) Json.parse(Files.readString(stubs.resolve("static/rzy/yzm.json")));
        boolean codeOn = "1".equals(String.valueOf(yzm.get("an")));
        String info = empty(user) || empty(email) || empty(pass1) || codeOn && empty(code) ? "请填写完整信息"
                : !pass1.equals(q.param("pass2")) ? "两次输入的密码不一致"
                : st.userByName(user) != null ? "用户名已存在"
                : codeOn && !(email + " " + code).equals(st.emailCodes.get(q.cookie)) ? "验证码错误" : null;
        if (info != null) {
            q.json(Json.obj("error", false, "info", info));
            return;
        }
        st.emailCodes.remove(q.cookie);
        st.addUser(user, pass1, email);
        q.json(Json.obj("error", true, "info", "账号注册成功"));
    }

    /** bjzld: form ps (signature), sex ("1" male, "2" female), with the Cookie; success answers 修改成功. */
    static void editProfile(Req q) throws Exception {
        State.User u = q.user();
        String sex = q.param("sex");
        String msg = u == null ? "请先登录" : !"1".equals(sex) && !"2".equals(sex) ? "请选择性别" : null;
        if (msg == null) {
            u.signature = q.param("ps") == null ? "" : q.param("ps");
            u.sex = Integer.parseInt(sex);
            msg = "修改成功";
        }
        q.json(Json.obj("msg", msg));
    }

    /** xgmm: form pass0 (old), pass1, pass2 (new, twice), with the Cookie; success answers 修改成功. */
    static void changePassword(Req q) throws Exception {
        State.User u = q.user();
        String pass0 = q.param("pass0"), pass1 = q.param("pass1");
        String msg = u == null ? "请先登录"
                : empty(pass0) || empty(pass1) ? "请填写完整信息"
                : !u.password.equals(pass0) ? "原密码错误"
                : !pass1.equals(q.param("pass2")) ? "两次输入的新密码不一致" : null;
        if (msg == null) {
            u.password = pass1;
            msg = "修改成功";
        }
        q.json(Json.obj("msg", msg));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
