/*
 * Covers MainActivity's three pages against the test server. These are the board list, grouped by
 * section, with its banner and offline panel; the messages list, with its unread badge and
 * moderator review entry; and the me page, for guests and for logged-in users. Tests optionally
 * call StandIn.login, then build the activity through open(). section lays the board RecyclerView
 * out on a 1080 by 20000 canvas so that every row exists. board finds a tile by its text within a
 * section, and texts gathers every TextView string in a view tree. Tests that change the default
 * ProxySelector rely on the @After hook to restore it.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** MainActivity: the boards page (bankuai), the messages page (ltxxa) and the me page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new instance for each test, so this captures the selector before that test
     * replaces it; restoreNetwork and the retry step put it back.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(proxies);
    }

    private static MainActivity open() {
        // Waiting for the server first lets requests made while the activity is set up reach it.
        StandIn.waitForServer();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The section row of the board list with the given title, once the list has loaded (all rows laid out). */
    private static View section(MainActivity a, String title) {
        RecyclerView list = a.findViewById(R.id.lmlb);
        // A one-element array lets the lambda hand back the row it found, because a lambda cannot
        // assign a local variable.
        View[] found = new View[1];
        StandIn.await(() -> {
            // The list is measured and laid out on every check. Without a real size the
            // RecyclerView creates no children and getChildCount stays 0. The 20000-pixel height
            // keeps all sections attached at once, so none is missed for being off screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.name);
                // Rows that have no R.id.name view are skipped.
                if (name != null && title.contentEquals(name.getText())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Walks the tree depth first, adding every TextView's text to the caller's list in layout
     * order. It returns the same list so calls can be chained, and it treats a TextView as a leaf.
     */
    private static List<String> texts(View v, List<String> into) {
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Boards sit in R.id.bkfs as rows of tiles. A tile matches when any text inside it equals
     * name, and the method returns that tile's clickable R.id.bkq. It returns null when no tile
     * matches.
     */
    private static View board(View section, String name) {
        ViewGroup rows = section.findViewById(R.id.bkfs);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (texts(row.getChildAt(c), new ArrayList<>()).contains(name)) {
                    return row.getChildAt(c).findViewById(R.id.bkq);
                }
            }
        }
        return null;
    }

    @Test
    public void boardsAreGroupedUnderTheirSectionTwoARow() {
        MainActivity a = open();
        View members = section(a, "会员专区");
        List<String> shown = texts(members.findViewById(R.id.bkfs), new ArrayList<>());
        // Each section must list only its own boards: 闲聊灌水 appears under 综合讨论 and must not show up
        // under 会员专区.
        assertTrue(shown.contains("会员区") && shown.contains("站务公告"));
        assertFalse(shown.contains("闲聊灌水"));
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) section(a, "综合讨论").findViewById(R.id.bkfs)).getChildAt(0);
        // Boards are laid out two per row, so the first row of a section with at least two boards
        // holds two tiles.
        assertEquals(2, firstRow.getChildCount());
        // Once the list has loaded, the offline panel wljz must be hidden.
        assertEquals(View.GONE, a.findViewById(R.id.wljz).getVisibility());
    }

    @Test
    public void tappingABoardOpensItWithItsExtras() {
        MainActivity a = open();
        board(section(a, "综合讨论"), "闲聊灌水").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(bkqd.class.getName(), next.getComponent().getClassName());
        // The board id is sent as a String extra, together with its name and an icon address on
        // the forum host.
        assertEquals("3", next.getStringExtra("id"));
        assertEquals("闲聊灌水", next.getStringExtra("forumName"));
        assertTrue(next.getStringExtra("icon").startsWith("https://forum.example/"));
    }

    @Test
    public void boardsSevenAndTenAskAGuestToLogInFirst() {
        MainActivity a = open();
        // For a guest, 会员区 opens no screen directly. It shows a dialog whose R.id.dk button then
        // starts the login screen dljma.
        board(section(a, "会员专区"), "会员区").performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        gate.findViewById(R.id.dk).performClick();
        assertEquals(dljma.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After logging in, a freshly built MainActivity opens board 10 straight away, without the
        // dialog.
        StandIn.login("alice", "alice123");
        MainActivity b = open();
        board(section(b, "会员专区"), "站务公告").performClick();
        assertEquals("10", shadowOf(b).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void bannerShowsPageNumberAndAdvancesEveryThreeSeconds() {
        MainActivity a = open();
        section(a, "综合讨论");
        RecyclerView list = a.findViewById(R.id.lmlb);
        // The banner sits in the list's first child, and its page label reads current/total.
        TextView index = list.getChildAt(0).findViewById(R.id.page_number_texta);
        StandIn.await(() -> "1/2".contentEquals(index.getText()));
        // Moving the main looper's clock forward by three seconds advances the banner by one page,
        // from 1/2 to 2/2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2/2", index.getText().toString());
    }

    @Test
    public void serverDownShowsOfflinePanelAndRetryReloads() {
        // Every connection is routed to a proxy on port 1 of localhost, so loading is expected to
        // fail with a connection error.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        MainActivity a = open();
        View offline = a.findViewById(R.id.wljz);
        StandIn.await(() -> offline.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.lmlb).getVisibility());
        // When offline, the board list is replaced by the panel, and a custom toast is shown whose
        // text sits in R.id.toast_text.
        assertTrue(ShadowToast.showedCustomToast("网络不太给力，服务器链接失败", R.id.toast_text));

        // The real selector is restored before retry R.id.cs is tapped, so the reload can succeed
        // and hide the panel again.
        ProxySelector.setDefault(proxies);
        a.findViewById(R.id.cs).performClick();
        section(a, "综合讨论");
        assertEquals(View.GONE, offline.getVisibility());

        // A second retry while offline must bring the panel back, which shows that retry works
        // more than once.
        ProxySelector.setDefault(StandIn.OFFLINE);
        a.findViewById(R.id.cs).performClick();
        StandIn.await(() -> offline.getVisibility() == View.VISIBLE);
    }

    @Test
    public void messagesPageShowsSystemMessagesWithUnreadCountCappedAt99() {
        StandIn.login("t2cap", "cap123");
        MainActivity a = open();
        a.findViewById(R.id.xxbq).performClick();
        LinearLayout list = a.findViewById(R.id.ltcja);
        StandIn.await(() -> list.getChildCount() == 1);
        // The unread badge is capped, so a count above 99 is displayed as 99.
        assertEquals("99", ((TextView) list.findViewById(R.id.xx)).getText().toString());
        // The review entry shtzaa stays hidden for an account that is not a moderator.
        assertEquals(View.GONE, a.findViewById(R.id.shtzaa).getVisibility());
        list.findViewById(R.id.ltjmtz).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ltjma.class.getName(), next.getComponent().getClassName());
        // The ltjma screen receives the logged-in user in the usera extra.
        assertEquals("t2cap", next.getStringExtra("usera"));
    }

    @Test
    public void messagesRefreshOfflineStopsTheSpinnerAndSaysSo() throws Exception {
        StandIn.login("t2cap", "cap123");
        MainActivity a = open();
        a.findViewById(R.id.xxbq).performClick();
        LinearLayout list = a.findViewById(R.id.ltcja);
        StandIn.await(() -> list.getChildCount() == 1);
        ProxySelector.setDefault(StandIn.OFFLINE);
        SwipeRefreshLayout pull = a.findViewById(R.id.xiala);
        // setRefreshing(true) does not notify the refresh listener, so the listener is taken out
        // by reflection below and called directly, as a finished pull gesture would.
        pull.setRefreshing(true);
        // What the spinner calls once it has settled (SwipeRefreshLayout.mRefreshListener).
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field, so setAccessible is required; if the library renames the
        // field, getDeclaredField throws NoSuchFieldException.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        StandIn.await(() -> !pull.isRefreshing());
        assertEquals("服务器连接失败，请检查网络是否链接成功", StandIn.toast());
        // A failed refresh keeps the row that was already shown instead of clearing the list.
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void reviewEntryIsShownOnlyToAModerator() {
        StandIn.login("admin", "admin123");
        MainActivity a = open();
        LinearLayout list = a.findViewById(R.id.ltcja);
        StandIn.await(() -> list.getChildCount() == 1);
        View review = a.findViewById(R.id.shtzaa);
        // The moderator account sees the review entry, and tapping it opens tzsh.
        assertEquals(View.VISIBLE, review.getVisibility());
        review.performClick();
        assertEquals(tzsh.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mePageOffersAGuestLoginAndTheScreensThatServeGuests() throws Exception {
        MainActivity a = open();
        a.findViewById(R.id.wdbq).performClick();
        // For a guest, the own-profile block wdxx is hidden and the dlh row leads to the login
        // screen.
        assertEquals(View.GONE, a.findViewById(R.id.wdxx).getVisibility());
        a.findViewById(R.id.dlh).performClick();
        assertEquals(dljma.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.mrrwh).performClick();
        // Tapping the mrrwh row as a guest shows a login prompt toast and opens dljma.
        assertEquals("您还未登录账号，请先登录", StandIn.toast());
        assertEquals(dljma.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.szh).performClick();
        shezhi set = Robolectric.buildActivity(shezhi.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // On the settings screen shezhi these account rows are hidden for a guest, while ql, bb
        // and syxy stay visible.
        for (int row : new int[] {R.id.tcdl, R.id.bjzl, R.id.bjzl1, R.id.xgmmd, R.id.yx, R.id.yx1}) {
            assertEquals(View.GONE, set.findViewById(row).getVisibility());
        }
        for (int row : new int[] {R.id.ql, R.id.bb, R.id.syxy}) {
            assertEquals(View.VISIBLE, set.findViewById(row).getVisibility());
        }
        // A 1024-byte file in the cache directory gives ql something to delete; after the tap the
        // toast must start with 已清除: and the file must be gone.
        Files.write(new File(set.getCacheDir(), "guest").toPath(), new byte[1024]);
        set.findViewById(R.id.ql).performClick();
        assertTrue(StandIn.toast().startsWith("已清除:"));
        assertFalse(new File(set.getCacheDir(), "guest").exists());

        // grtxk and grxz use the same list and tab ids. Their catalogues hold 8 and 4 items, which
        // FrameTest.cell checks.
        int[] rows = {R.id.txkh, R.id.wdxz};
        List<Class<? extends Activity>> screens = List.of(grtxk.class, grxz.class);
        int[] catalogue = {8, 4};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            Activity screen = Robolectric.buildActivity(screens.get(i), shadowOf(a).getNextStartedActivity()).setup().get();
            // The catalogue loads before the own tab is tapped, matching
            // FrameTest.ownedTabIsGatedForGuests.
            FrameTest.cell(screen.findViewById(R.id.txklb), 0, catalogue[i]);
            ((View) screen.findViewById(R.id.jhdj).getParent()).performClick();    // own tab (yytx)
            assertEquals("你还没有登录，请先登录", StandIn.toast());
            assertEquals(dljma.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mePageShowsOwnProfileAndOpensEachScreen() {
        StandIn.login("alice", "alice123");
        MainActivity a = open();
        TextView name = a.findViewById(R.id.wdmz);
        // The name label showing the account name marks the profile as loaded before the rows are
        // tapped.
        StandIn.await(() -> "alice".contentEquals(name.getText()));
        assertTrue(((TextView) a.findViewById(R.id.wdjb)).getText().toString().startsWith("易玩币:"));
        // rows and screens are parallel arrays: the row at each index must start the screen at the
        // same index and pass the account name as the user extra. Both wdtz and wdsc open wdtzh.
        int[] rows = {R.id.grzy, R.id.wdtz, R.id.wdsc, R.id.wdhf, R.id.lljl, R.id.txkh, R.id.wdxz, R.id.rzh, R.id.szh};
        Class<?>[] screens = {grjm.class, wdtzh.class, wdtzh.class, wdhf.class, liulan.class, grtxk.class, grxz.class,
                grrz.class, shezhi.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("alice", next.getStringExtra("user"));
        }
        a.findViewById(R.id.wdsc).performClick();
        // The wdsc row also passes uid2, which is 2 for this account.
        assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("uid2"));
        a.findViewById(R.id.txkh).performClick();
        // The txkh row also passes a jb extra, and the szh row passes the account's email.
        assertNotNull(shadowOf(a).getNextStartedActivity().getStringExtra("jb"));
        a.findViewById(R.id.szh).performClick();
        assertEquals("alice@forum.example", shadowOf(a).getNextStartedActivity().getStringExtra("email"));
    }

    @Test
    public void dailyTasksDialogListsTheTasksFromTheStandIn() {
        StandIn.login("alice", "alice123");
        MainActivity a = open();
        a.findViewById(R.id.mrrwh).performClick();
        ViewGroup[] tasks = new ViewGroup[1];
        // The shown dialogs are searched again on every check, since the task dialog can appear
        // after the click returns. The dialog holding R.id.rwa is the task list, and it is
        // complete once it has three rows.
        StandIn.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.findViewById(R.id.rwa) != null) {
                    tasks[0] = d.findViewById(R.id.rwa);
                }
            }
            return tasks[0] != null && tasks[0].getChildCount() == 3;
        });
        TextView first = tasks[0].getChildAt(0).findViewById(R.id.textView1);
        assertEquals("每日登录", first.getText().toString());
        View third = tasks[0].getChildAt(2);
        assertEquals("每天回复 3 次", ((TextView) third.findViewById(R.id.textView2)).getText().toString());
        // Progress reads n/3 while the task is under way and 已完成 once it is done, so either state
        // passes.
        assertTrue(((TextView) third.findViewById(R.id.rwwc)).getText().toString().matches("\\d+/3|已完成"));
    }
}
