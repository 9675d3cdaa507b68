// Stand-in forum server (stubs/): routes for profiles and personal lists, messages and the review queue.
// The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(ForumServer s) {
    }
}
