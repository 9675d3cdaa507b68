/*
 * Exercises the messages tab of MainActivity and the screens it leads to: the system-message
 * thread ltjma, the same screen opened without a network, and the moderator's queue of pending
 * threads in tzsh. Each test logs in through StandIn, clicks into MainActivity, then builds the
 * next activity from the intent the shadow recorded, because Robolectric records started
 * activities without launching them. Results are checked on screen and, where state matters,
 * directly against the server through StandIn.call.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ProxySelector;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void systemMessagesListOldestFirstAndOpenTheNamedThread() throws Exception {
        String cookie = StandIn.login("t6carol", "carol123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.xxbq).performClick();
        LinearLayout rows = main.findViewById(R.id.ltcja);
        // Exactly one conversation row is expected, so row 0 is the system-message entry clicked
        // next.
        StandIn.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.ltjmtz).performClick();
        ltjma a = Robolectric.buildActivity(ltjma.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ListView list = a.findViewById(R.id.gzd);
        // Two system messages are expected, and position 0 must be the welcome message, which
        // matches the oldest-first order in the test name.
        StandIn.await(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("欢迎加入论坛", ((TextView) first.findViewById(R.id.xtmza)).getText().toString());
        // The first message carries no thread, so its ckxq link stays GONE; the second one does,
        // so its link is VISIBLE and sends tid "1".
        assertEquals(View.GONE, first.findViewById(R.id.ckxq).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, second.findViewById(R.id.ckxq).getVisibility());
        second.findViewById(R.id.ckxq).performClick();
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("tid"));

        // Once the thread has been opened, the first friend_list entry's c must read 0 when the
        // same data is fetched with the login cookie.
        String tab = StandIn.call("https://server.example/api/user/?user=t6carol&type=message", cookie, "");
        assertEquals(0, new JSONObject(tab).getJSONObject("data").getJSONArray("friend_list").getJSONObject(0).getInt("c"));
    }

    @Test
    public void systemMessagesOpenedOfflineSaySo() {
        StandIn.login("t6carol", "carol123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.xxbq).performClick();
        LinearLayout rows = main.findViewById(R.id.ltcja);
        StandIn.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.ltjmtz).performClick();
        // The default ProxySelector is swapped for StandIn.OFFLINE only while ltjma starts, and
        // the finally block restores it so later tests keep the network even if the wait fails.
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(StandIn.OFFLINE);
        try {
            // The activity's setup starts the load, so the toast can only be awaited after it; the
            // expected text is the connection-failure message.
            Robolectric.buildActivity(ltjma.class, shadowOf(main).getNextStartedActivity()).setup();
            StandIn.await(() -> "服务器连接失败，请检查网络是否链接成功".equals(StandIn.toast()));
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    @Test
    public void reviewQueueListsPendingThreadsForTheModerator() throws Exception {
        StandIn.login("admin", "admin123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View entry = main.findViewById(R.id.shtzaa);
        // The click waits for the entry to turn VISIBLE, since it may still be hidden right after
        // MainActivity's setup for this admin login.
        StandIn.await(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        tzsh a = Robolectric.buildActivity(tzsh.class, shadowOf(main).getNextStartedActivity()).setup().get();

        LinearLayout list = a.findViewById(R.id.shenhea);
        StandIn.await(() -> list.getChildCount() > 0);
        // With rows present, kkrya must be GONE.
        assertEquals(View.GONE, a.findViewById(R.id.kkrya).getVisibility());
        // The test relies on thread_list coming back in the same order as the rows, so index i of
        // both names the same thread when the click's tid is compared.
        JSONArray pending = new JSONObject(StandIn.call("https://forum.example/api/shtza", null, null)).getJSONArray("thread_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("t6待审核".contentEquals(((TextView) row.findViewById(R.id.title_textview)).getText())) {
                assertEquals(View.VISIBLE, row.findViewById(R.id.dsah).getVisibility());
                row.performClick();
                assertEquals(pending.getJSONObject(i).getString("tid"), shadowOf(a).getNextStartedActivity().getStringExtra("tid"));
                return;
            }
        }
        // Reaching this line means no row carried the title, which fails the test.
        throw new AssertionError("t6待审核 not in the review queue");
    }
}
