// Stand-in forum server (stubs/): routes for boards: board info and thread lists, search and publishing.
// The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

final class BoardRoutes {

    private BoardRoutes() {
    }

    static void register(ForumServer s) {
    }
}
