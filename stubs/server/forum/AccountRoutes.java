// Stand-in forum server (stubs/): routes for account: login and register.
// The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(ForumServer s) {
        s.route("/", "Api/login", AccountRoutes::login);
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
}
