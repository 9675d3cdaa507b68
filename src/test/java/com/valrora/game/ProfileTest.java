/*
 * Tests the profile screen grjm: the header and entries of one's own profile, thread and reply
 * paging that recovers after an offline failure, following and unfollowing, and the fans and
 * follows lists shown by gz. profile() builds grjm and waits for the name, so each test starts
 * from a loaded header. header() reads the same user data straight from the server so counts can
 * be compared. Offline phases swap the default ProxySelector and restore it in finally, and
 * scrollOfflineThenOnline spaces its scrolls past the paging interval.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ProxySelector;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The profile grjm shows once its header has loaded. */
    static grjm profile(Intent intent, String user) {
        grjm a = Robolectric.buildActivity(grjm.class, intent).setup().get();
        // grmz showing the user name is taken as the sign that the header has loaded.
        StandIn.await(() -> user.equals(text(a, R.id.grmz)));
        return a;
    }

    static JSONObject header(String user, String cookie) throws Exception {
        // Page 1 of the user's thread list carries the header data; callers read followed from it,
        // and fans and uid from its nested data object.
        String s = StandIn.call("https://forum.example/api/user.html", cookie, "user=" + user + "&type=thread&pageid=1");
        return new JSONObject(s).getJSONObject("data");
    }

    @Test
    public void ownProfileFromMePageShowsHeaderRepliesAndEditEntry() {
        StandIn.login("t6bob", "bob123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.grzy).performClick();
        grjm a = profile(shadowOf(main).getNextStartedActivity(), "t6bob");
        // On one's own profile the follow button shows the edit-profile label instead.
        assertEquals("编辑个人资料", text(a, R.id.grgzl));
        // dt must read 11 while grtza holds only the first page of 10.
        assertEquals("11", text(a, R.id.dt));
        assertEquals(10, ((LinearLayout) a.findViewById(R.id.grtza)).getChildCount());

        // Clicking grhf makes grhfa visible at once, while its two rows arrive later.
        a.findViewById(R.id.grhf).performClick();
        LinearLayout replies = a.findViewById(R.id.grhfa);
        assertEquals(View.VISIBLE, replies.getVisibility());
        StandIn.await(() -> replies.getChildCount() == 2);

        a.findViewById(R.id.gztl).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(bjzld.class.getName(), edit.getComponent().getClassName());
        assertEquals("t6bob", edit.getStringExtra("user"));
    }

    /** Scrolls to the end offline until the spinner goes, then, once back online, scrolls again. */
    private static void scrollOfflineThenOnline(grjm a) throws InterruptedException {
        ScrollView scroll = a.findViewById(R.id.xhtx);
        View spinner = a.findViewById(R.id.gifh);
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(StandIn.OFFLINE);
        try {
            PersonalListsTest.scrollToEnd(scroll);
            // The spinner shows right after the scroll and goes GONE once the offline request
            // fails, which proves a request was tried.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            StandIn.await(() -> spinner.getVisibility() == View.GONE);
        } finally {
            ProxySelector.setDefault(online);
        }
        Thread.sleep(400); // the lists page at most once in 350 ms
        // This scroll runs online again and must ask for the page that failed.
        PersonalListsTest.scrollToEnd(scroll);
    }

    @Test
    public void aThreadPageThatFailedOfflineLoadsOnTheNextScroll() throws Exception {
        grjm a = profile(new Intent(RuntimeEnvironment.getApplication(), grjm.class).putExtra("user", "t6bob"), "t6bob");
        LinearLayout threads = a.findViewById(R.id.grtza);
        assertEquals(10, threads.getChildCount());
        a.findViewById(R.id.grtzaa).performClick();
        scrollOfflineThenOnline(a);
        StandIn.await(() -> threads.getChildCount() == 11);
    }

    @Test
    public void aReplyPageThatFailedOfflineLoadsOnTheNextScroll() throws Exception {
        String erin = StandIn.login("t6erin", "erin123");
        // Eleven replies from t6erin make a second reply page holding one row, since a page holds
        // 10.
        for (int i = 1; i <= 11; i++) {
            StandIn.call("https://forum.example/api/Post", erin, "id=" + ThreadDetailTest.tid("t6帖子10") + "&content=erin-" + i);
        }
        grjm a = profile(new Intent(RuntimeEnvironment.getApplication(), grjm.class).putExtra("user", "t6erin"), "t6erin");
        a.findViewById(R.id.grhf).performClick();
        LinearLayout replies = a.findViewById(R.id.grhfa);
        // Ten rows confirm the first page is full; the eleventh appears only after the retry.
        StandIn.await(() -> replies.getChildCount() == 10);
        scrollOfflineThenOnline(a);
        StandIn.await(() -> replies.getChildCount() == 11);
    }

    @Test
    public void followAndUnfollowMoveTheFanCount() throws Exception {
        String cookie = StandIn.login("t6carol", "carol123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), grjm.class).putExtra("user", "t6dave");
        grjm a = profile(intent, "t6dave");
        assertEquals("关注", text(a, R.id.grgzl));
        // The fan count is read before following so that later server values can be compared with
        // it.
        int fans = Integer.parseInt(text(a, R.id.grfs));

        a.findViewById(R.id.gztl).performClick();
        // Each click toggles: the first must toast 添加成功! and switch the label to 已关注, the second
        // must toast 删除成功! and switch it back.
        StandIn.await(() -> "添加成功!".equals(StandIn.toast()));
        assertEquals("已关注", text(a, R.id.grgzl));
        JSONObject h = header("t6dave", cookie);
        // followed comes back as the string "1", and fans in the nested data object is one more
        // than before.
        assertEquals("1", h.getString("followed"));
        assertEquals(fans + 1, h.getJSONObject("data").getInt("fans"));

        a.findViewById(R.id.gztl).performClick();
        StandIn.await(() -> "删除成功!".equals(StandIn.toast()));
        assertEquals("关注", text(a, R.id.grgzl));
        // After the unfollow, fans is back to its starting value.
        assertEquals(fans, header("t6dave", cookie).getJSONObject("data").getInt("fans"));
    }

    @Test
    public void fansAndFollowListsOpenProfiles() throws Exception {
        String erin = StandIn.login("t6erin", "erin123");
        // friend_state takes a uid, not a name, so bob's uid is read from his header first.
        String bobUid = header("t6bob", erin).getJSONObject("data").getString("uid");
        // This call as erin makes her bob's single fan, which the fans list below expects.
        StandIn.call("https://forum.example/?s=friend/friend_state", erin, "uid=" + bobUid);

        StandIn.login("t6bob", "bob123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.grzy).performClick();
        grjm bob = profile(shadowOf(main).getNextStartedActivity(), "t6bob");
        bob.findViewById(R.id.fsdj).performClick();
        // fsdj opens gz titled 粉丝列表; the same activity class later shows the follows list.
        gz fans = Robolectric.buildActivity(gz.class, shadowOf(bob).getNextStartedActivity()).setup().get();
        assertEquals("粉丝列表", text(fans, R.id.gzmz));
        ListView list = fans.findViewById(R.id.gzd);
        StandIn.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("t6erin", ((TextView) row.findViewById(R.id.mz)).getText().toString());
        row.findViewById(R.id.dj).performClick();

        grjm erinProfile = profile(shadowOf(fans).getNextStartedActivity(), "t6erin");
        erinProfile.findViewById(R.id.gzdjl).performClick();
        gz follows = Robolectric.buildActivity(gz.class, shadowOf(erinProfile).getNextStartedActivity()).setup().get();
        assertEquals("关注列表", text(follows, R.id.gzmz));
        ListView list2 = follows.findViewById(R.id.gzd);
        StandIn.await(() -> list2.getAdapter().getCount() == 1);
        View row2 = list2.getAdapter().getView(0, null, list2);
        assertEquals("t6bob", ((TextView) row2.findViewById(R.id.mz)).getText().toString());
        // bob's row in erin's follows list shows 粉丝:1, matching erin's one follow.
        assertEquals("粉丝:1", ((TextView) row2.findViewById(R.id.fs)).getText().toString());
    }
}
