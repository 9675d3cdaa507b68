// Stand-in forum server (stubs/): routes for threads: thread detail, replies, moderation, coins and reports.
// The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

final class ThreadRoutes {

    private ThreadRoutes() {
    }

    static void register(ForumServer s) {
    }
}
