// Stand-in forum server (stubs/): routes for avatar frames, medals and certification.
// The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

final class FrameRoutes {

    private FrameRoutes() {
    }

    static void register(ForumServer s) {
    }
}
