/*
 * Opens board 5, 游戏攻略, from the main screen's board list and checks the board screen bkqd. It
 * covers the header and top threads, the three seeded t4 threads in each tab's order, per-row
 * counts against the server's list, paging by dragging to the footer, retrying after an offline
 * failure, the guest check before posting, and the intro screen. The static helpers walk view
 * trees by text or by id, and openBoard waits for the first page of rows, so each test starts from
 * a loaded list.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /** The first view under root showing exactly this text, or null. */
    static View find(View root, String text) {
        // Depth-first with parents before children, and the whole text must match, unlike
        // clickText in AccountTest, which matches by containment.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The texts of every view with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Nested matches follow their parent's in child order, so a list's rows come out
                // top to bottom as laid out.
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** Taps the 游戏攻略 cell on the main screen's boards page and returns the intent it starts. */
    static Intent openBoardFromMain() {
        StandIn.waitForServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.lmlb);
        // The board list fills only after the server answers, so the cell is looked up again once
        // the wait sees it.
        StandIn.await(() -> find(list, "游戏攻略") != null);
        View cell = find(list, "游戏攻略");
        // The text sits inside the cell; climbing parents to the view with id bkq reaches the part
        // that takes the click.
        while (cell.getId() != R.id.bkq) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The board screen opened from the main screen, once its first page of rows is shown. */
    static bkqd openBoard() {
        bkqd a = Robolectric.buildActivity(bkqd.class, openBoardFromMain()).setup().get();
        RecyclerView rows = a.findViewById(R.id.bkuid);
        // Rows arrive later than setup, so the wait ends when at least one title is bound.
        StandIn.await(() -> !texts(rows, R.id.title_textview).isEmpty());
        return a;
    }

    /** The order in which the three seeded threads of board 5 are shown. */
    private static String order(RecyclerView rows) {
        StringBuilder sb = new StringBuilder();
        for (String t : texts(rows, R.id.title_textview)) {
            if (t.startsWith("t4甲") || t.startsWith("t4乙") || t.startsWith("t4丙")) {
                // Index 2 is the marker after the two-character t4 prefix: t4丙 最新回复 gives 丙, so
                // three bound seeded rows give a three-character string.
                sb.append(t.charAt(2));
            }
        }
        return sb.toString();
    }

    /** The child of list that holds v (a row), tapped. */
    static void tapRow(View list, View v) {
        // Climbs until the parent is the list itself, so the click lands on the row view that
        // carries the row's listener.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * A slow finger drag up the list until its last row is completely shown, never past the end (an
     * overscroll would need androidx.core 1.7, which RecyclerView 1.3.2 asks for but the build pins to 1.6.0).
     */
    static void dragToEnd(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i < 500; i++) {
            View last = list.getChildAt(list.getChildCount() - 1);
            // left is how many pixels the last bound row reaches below the list; the loop stops
            // when that row is fully shown and is the adapter's final item, not just the last one
            // bound.
            int left = last.getBottom() - list.getHeight();
            if (left <= 0 && list.getChildLayoutPosition(last) == list.getAdapter().getItemCount() - 1) {
                break;
            }
            // The first move of 20 pixels gets past the touch slop; later moves go up by left,
            // capped at 60 and at least 1, so with 150 left the steps are 60, 60 and 30, and never
            // overshoot.
            y -= i == 1 ? 20 : Math.max(1, Math.min(60, left));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000L, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Moves are 1000 ms apart and the up comes 600000 ms after the down, so the release has
        // almost no velocity and starts no fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600000L, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void boardShowsHeaderTopThreadsAndRows() {
        Intent open = openBoardFromMain();
        // The 游戏攻略 cell opens board id 5, passed as a string extra.
        assertEquals("5", open.getStringExtra("id"));
        bkqd a = Robolectric.buildActivity(bkqd.class, open).setup().get();
        // Waiting until qz has children means the board's info has been applied before its title
        // and thread count are read.
        StandIn.await(() -> ((LinearLayout) a.findViewById(R.id.qz)).getChildCount() > 0);
        assertEquals("游戏攻略", ((TextView) a.findViewById(R.id.xgqa)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.bztzs)).getText().toString().matches("帖子: \\d+"));
        // Tapping a top thread and tapping the same thread among the rows must open it with the
        // same tid.
        tapRow(a.findViewById(R.id.bkzdl), find(a.findViewById(R.id.bkzdl), "t4丙 最新回复"));
        Intent top = shadowOf(a).getNextStartedActivity();
        assertEquals(tza.class.getName(), top.getComponent().getClassName());
        RecyclerView rows = a.findViewById(R.id.bkuid);
        StandIn.await(() -> texts(rows, R.id.title_textview).contains("t4丙 最新回复"));
        // The rows are searched child by child for the one holding the title, and that row is
        // clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i), R.id.title_textview).contains("t4丙 最新回复")) {
                rows.getChildAt(i).performClick();
            }
        }
        assertEquals(top.getStringExtra("tid"), shadowOf(a).getNextStartedActivity().getStringExtra("tid"));
        // ss and tuichu are layout click handlers called directly with a null view; ss must open
        // sskd and tuichu must finish the screen.
        a.ss(null);
        assertEquals(sskd.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.tuichu(null);
        assertTrue(a.isFinishing());
    }

    /**
     * A 4000dp-tall screen lets RecyclerView bind the whole first page at once, so order sees all
     * three seeded rows without scrolling.
     */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void eachTabAndPullToRefreshLoadPageOneInItsOwnOrder() throws Exception {
        bkqd a = openBoard();
        RecyclerView rows = a.findViewById(R.id.bkuid);
        // The default tab shows 丙甲乙 and the bkzx tab 甲乙丙; after each switch the test waits until
        // all three seeded rows are bound again.
        assertEquals("丙甲乙", order(rows));
        a.findViewById(R.id.bkzx).performClick();
        StandIn.await(() -> order(rows).length() == 3);
        assertEquals("甲乙丙", order(rows));
        a.findViewById(R.id.bkjh).performClick();
        StandIn.await(() -> order(rows).length() == 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.jhhx).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.qbhx).getVisibility());
        int shown = rows.getAdapter().getItemCount();
        SwipeRefreshLayout pull = a.findViewById(R.id.bksx);
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 50 and makes ten 60-pixel moves to y 650, 600 pixels down, which
        // must be enough for the layout to start refreshing.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 50 + i * 60, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 650, 0));
        assertTrue(pull.isRefreshing());
        // The spinner's settle animation ends in View.onAnimationEnd, which calls onRefresh; Robolectric's
        // animation runner never calls it, so it is called here as the framework would.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof android.widget.ImageView) {
                end.invoke(pull.getChildAt(i));
            }
        }
        StandIn.await(() -> !pull.isRefreshing());
        // The refresh reloads page one of the current tab in its own order, 乙丙甲, replacing the
        // rows rather than appending, since the item count is unchanged.
        assertEquals("乙丙甲", order(rows));
        assertEquals(shown, rows.getAdapter().getItemCount());
    }

    /**
     * The screen is tall here too, so every row of the first page is bound and checked.
     */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void rowsShowTheirThreadsOwnCountsAndNoNoticeOncePublished() throws Exception {
        String tid = ThreadDetailTest.tid("t4丙 最新回复");
        // One vote made with the cookie that StandIn.login returns for another user; the thread's
        // goods count is then checked to end in /1.
        StandIn.call("https://forum.example/?s=post/vote", StandIn.login("t4cat", "cat123"), "type=thread1&id=" + tid);
        bkqd a = openBoard();
        // The counts come from the server's page one sorted by Btime, keyed by title as
        // views/posts/goods.
        JSONArray list = new JSONObject(StandIn.call("https://forum.example/api/bankuai?fid=5&pageid=1&type=Btime",
                null, null)).getJSONArray("thread_list");
        Map<String, String> counts = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            counts.put(t.getString("title"), t.getString("views") + "/" + t.getString("posts") + "/" + t.getString("goods"));
        }
        assertTrue(counts.get("t4丙 最新回复").endsWith("/1"));
        RecyclerView rows = a.findViewById(R.id.bkuid);
        int shown = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Only rows with a views field are thread rows; each must show its own three counts
            // and hide tztz.
            if (row.findViewById(R.id.views) != null) {
                String title = texts(row, R.id.title_textview).get(0);
                assertTrue(row.findViewById(R.id.views).isShown());
                assertEquals(counts.get(title), texts(row, R.id.views).get(0) + "/" + texts(row, R.id.posts).get(0)
                        + "/" + texts(row, R.id.goods).get(0));
                assertEquals(View.GONE, row.findViewById(R.id.tztz).getVisibility());
                shown++;
            }
        }
        // At least the three seeded threads must have been checked.
        assertTrue(shown >= 3);
    }

    @Test
    public void scrollingToTheFooterPagesToTheEnd() {
        bkqd a = openBoard();
        RecyclerView rows = a.findViewById(R.id.bkuid);
        int firstPage = rows.getAdapter().getItemCount();
        dragToEnd(rows);
        // The first drag reaches the footer and appends page two; the second reaches the new end,
        // where the server has no more threads.
        StandIn.await(() -> rows.getAdapter().getItemCount() > firstPage);
        dragToEnd(rows);
        StandIn.await(() -> "没有更多的帖子数据了".equals(StandIn.toast()));
    }

    @Test
    public void aLoadMoreThatFailedOfflineCanBeTriedAgain() {
        bkqd a = openBoard();
        RecyclerView rows = a.findViewById(R.id.bkuid);
        int firstPage = rows.getAdapter().getItemCount();
        ProxySelector online = ProxySelector.getDefault();
        // While offline every request fails; the proxy is restored in finally, so a failed wait
        // cannot leave later tests offline.
        ProxySelector.setDefault(StandIn.OFFLINE);
        try {
            dragToEnd(rows);
            StandIn.await(() -> "服务器连接失败，请检查网络是否链接成功".equals(StandIn.toast()));
        } finally {
            ProxySelector.setDefault(online);
        }
        // Scrolling back 300 pixels moves off the footer, so the next drag reaches it again and
        // starts a fresh load.
        rows.scrollBy(0, -300);
        dragToEnd(rows);
        StandIn.await(() -> rows.getAdapter().getItemCount() > firstPage);
    }

    @Test
    public void newThreadAsksAGuestToLogIn() {
        bkqd a = openBoard();
        // onImageClicked is called with a null view; as a guest it toasts and opens dljma, and
        // after StandIn.login it opens fabiao.
        a.onImageClicked(null);
        assertEquals("你还没有登录，请先登录", StandIn.toast());
        assertEquals(dljma.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        StandIn.login("t4bob", "bob123");
        a.onImageClicked(null);
        assertEquals(fabiao.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boardIntroShowsInfoAndModerators() {
        bkqd a = openBoard();
        // The intro is opened only after the info has arrived, so its texts and the single
        // moderator row reach bkjmd.
        StandIn.await(() -> ((LinearLayout) a.findViewById(R.id.qz)).getChildCount() > 0);
        a.findViewById(R.id.bktzd).performClick();
        Activity intro = Robolectric.buildActivity(bkjmd.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("分享游戏心得", ((TextView) intro.findViewById(R.id.js)).getText().toString());
        assertEquals("禁止剧透", ((TextView) intro.findViewById(R.id.bg)).getText().toString());
        assertEquals(1, ((LinearLayout) intro.findViewById(R.id.bkdhb)).getChildCount());
    }

    @Test
    public void boardIntroOpenedBeforeTheInfoCame() {
        // Only create() runs, so the list gets no window layout and is measured and laid out at
        // 320 by 470 by hand; bkjs is then absent from the intent, and the intro falls back to its
        // default text.
        bkqd a = Robolectric.buildActivity(bkqd.class, openBoardFromMain()).create().get();
        RecyclerView rows = a.findViewById(R.id.bkuid);
        rows.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 320, 470);
        a.findViewById(R.id.bktzd).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNull(intent.getStringExtra("bkjs"));
        Activity intro = Robolectric.buildActivity(bkjmd.class, intent).setup().get();
        assertEquals("暂时没有介绍哦!", ((TextView) intro.findViewById(R.id.js)).getText().toString());
    }
}
