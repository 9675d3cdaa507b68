/*
 * Tests tza's reply menu, thread menu, review buttons, coin dialog and the report screen jubaod
 * against StandIn, reusing ThreadDetailTest's helpers to find threads, open them and locate reply
 * rows. Each test logs in as the user it needs, such as a reply's writer, another user or t5mod,
 * acts through the screen, then checks the toast and the server's own answer through its routes.
 * unread and gold read a user's message count and coin balance before and after an action, so
 * effects are asserted as differences rather than fixed values.
 */
package com.valrora.game;

import static com.valrora.game.ThreadDetailTest.detail;
import static com.valrora.game.ThreadDetailTest.open;
import static com.valrora.game.ThreadDetailTest.pllb;
import static com.valrora.game.ThreadDetailTest.row;
import static com.valrora.game.ThreadDetailTest.tapRow;
import static com.valrora.game.ThreadDetailTest.text;
import static com.valrora.game.ThreadDetailTest.tid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The thread's tools: reply menu djhf, thread menu glsz, review, coins (SongJinBiDialog), report (jubaod). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ThreadToolsTest {

    /** Opens the reply menu of the shown reply row with that text. */
    static Dialog replyMenu(RecyclerView list, String content) {
        // Waits for the row to be laid out, then taps its plgll; the dialog returned is simply the
        // latest one shown.
        StandIn.await(() -> row(list, content) != null);
        row(list, content).findViewById(R.id.plgll).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a row of the thread menu (the tza bar's gl). */
    static void threadMenu(tza a, int id) {
        // Each call opens a fresh thread menu and taps one row in the latest dialog.
        a.findViewById(R.id.gl).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static void confirm(int button) {
        // Callers pass AlertDialog.BUTTON_POSITIVE to confirm and BUTTON_NEUTRAL to take the
        // reject path of the review dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        StandIn.await(() -> true);
    }

    /** The EditText an AlertDialog carries as its view. */
    static EditText edit(View v) {
        // Depth-first: returns v itself if it is an EditText, otherwise the first EditText among
        // its descendants in child order, or null; a view that is no ViewGroup ends the loop at
        // once.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    static int unread(String cookie) throws Exception {
        // Count c of the first friend_list entry for the cookie's user; tests compare it before
        // and after a moderator action to see one new message.
        return new JSONObject(StandIn.call("https://server.example/api/user/?user=x&type=message", cookie, ""))
                .getJSONObject("data").getJSONArray("friend_list").getJSONObject(0).getInt("c");
    }

    static int gold(String user) throws Exception {
        // Coin balance read without a cookie from data.data.gold for the named user.
        return new JSONObject(StandIn.call("https://forum.example/api/user.html", null, "user=" + user))
                .getJSONObject("data").getJSONObject("data").getInt("gold");
    }

    @Test
    public void replyMenuPinsCopiesDeletesAndReports() {
        StandIn.call("https://forum.example/api/Post", StandIn.login("t5bob", "bob123"),
                "id=" + tid("t5评论帖") + "&content=menu-me");
        StandIn.login("t5carl", "carl123");
        tza a = open("t5评论帖");
        RecyclerView list = a.findViewById(R.id.tzjm);
        Dialog m = replyMenu(list, "menu-me");
        assertEquals("t5bob的评论", text(m.getWindow().getDecorView(), R.id.plde));
        // Logged in as t5carl, the delete row sctz is visible on t5bob's reply here, unlike in the
        // moderators test below.
        assertEquals(View.VISIBLE, m.findViewById(R.id.sctz).getVisibility());
        m.findViewById(R.id.zdpl).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        StandIn.await(() -> "置顶成功".equals(StandIn.toast()));
        // After pinning, page 1 of the reply list must begin with t5bob's entry, so the pin moved
        // it to the front.
        assertTrue(StandIn.call(pllb("t5评论帖", 1), null, null).startsWith("{\"data\":{\"PostList\":[{\"user\":\"t5bob\""));
        // Every following action reopens the menu for the row through replyMenu.
        replyMenu(list, "menu-me").findViewById(R.id.plfz).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("menu-me", clip.getPrimaryClip().getItemAt(0).getText().toString());
        replyMenu(list, "menu-me").findViewById(R.id.jb).performClick();
        // Reporting a reply starts a screen with the thread's tid as extra.
        assertEquals(tid("t5评论帖"), shadowOf(a).getNextStartedActivity().getStringExtra("tid"));
        replyMenu(list, "menu-me").findViewById(R.id.sctz).performClick();
        StandIn.await(() -> "删除成功".equals(StandIn.toast()));
        assertFalse(StandIn.call(pllb("t5评论帖", 1), null, null).contains("menu-me"));
    }

    @Test
    public void aReplysWriterMayDeleteItButNotAnothers() {
        String id = "id=" + tid("t5评论帖");
        StandIn.call("https://forum.example/api/Post", StandIn.login("t5dan", "dan123"), id + "&content=dans-reply");
        StandIn.call("https://forum.example/api/Post", StandIn.login("t5bob", "bob123"), id + "&content=bobs-reply");
        tza a = open("t5评论帖");
        RecyclerView list = a.findViewById(R.id.tzjm);
        Dialog other = replyMenu(list, "dans-reply");
        // Logged in as t5bob, the delete row is GONE on t5dan's reply and VISIBLE on his own.
        assertEquals(View.GONE, other.findViewById(R.id.sctz).getVisibility());
        other.findViewById(R.id.qd).performClick();
        Dialog mine = replyMenu(list, "bobs-reply");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.sctz).getVisibility());
        mine.findViewById(R.id.sctz).performClick();
        StandIn.await(() -> "删除成功".equals(StandIn.toast()));
        String left = StandIn.call(pllb("t5评论帖", 1), null, null);
        assertFalse(left.contains("bobs-reply"));
        // Only bob's reply is gone from page 1 while dan's stays, so the delete removed one reply.
        assertTrue(left.contains("dans-reply"));
    }

    @Test
    public void moderatorsRowsHiddenAndTheirRequestsRefusedForOthers() {
        String bob = StandIn.login("t5bob", "bob123");
        StandIn.call("https://forum.example/api/Post", StandIn.login("t5carl", "carl123"),
                "id=" + tid("t5举报帖") + "&content=not-yours");
        // t5bob logs in again after t5carl's post, so bob's is the last login before the thread
        // opens.
        StandIn.login("t5bob", "bob123");
        tza a = open("t5举报帖");
        Dialog m = replyMenu(a.findViewById(R.id.tzjm), "not-yours");
        assertEquals(View.GONE, m.findViewById(R.id.zdpl).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.sctz).getVisibility());
        m.findViewById(R.id.qd).performClick();
        a.findViewById(R.id.gl).performClick();
        Dialog g = ShadowDialog.getLatestDialog();
        // Every moderator row of the thread menu must be GONE for bob.
        for (int id : new int[]{R.id.sctz, R.id.bkzd, R.id.jinghua, R.id.bjtz, R.id.sdtz}) {
            assertEquals(View.GONE, g.findViewById(id).getVisibility());
        }
        // Greedy regex: the leading .* runs as far as it can, so $1 is the last "pid":"digits" in
        // the page-1 response.
        String pid = StandIn.call(pllb("t5举报帖", 1), null, null).replaceAll(".*\"pid\":\"(\\d+)\".*", "$1");
        // Hidden rows are not the only guard: post/del, thread/del and tzsh called straight with
        // bob's cookie each answer with their no-permission JSON.
        assertEquals("{\"info\":\"你没有权限\"}", StandIn.call("https://forum.example/?s=post/del", bob, "id=" + pid));
        assertEquals("{\"info\":\"你没有权限\"}",
                StandIn.call("https://forum.example/?s=thread/del", bob, "id=" + tid("t5举报帖") + "&yuanying="));
        assertEquals("{\"msg\":\"没有权限\"}", StandIn.call("https://forum.example/api/tzsh", bob, "tid=" + tid("t5待审甲")));
    }

    @Test
    public void threadMenuSharesCopiesPinsStampsLocksAndDeletes() throws Exception {
        String carl = StandIn.login("t5carl", "carl123");
        // t5carl's message count is taken before the moderator acts; the delete must add exactly
        // one.
        int before = unread(carl);
        String mod = StandIn.login("t5mod", "mod123");
        tza a = open("t5删帖");
        threadMenu(a, R.id.fxtz);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://forum.example/?t/" + tid("t5删帖") + ".html", share.getStringExtra(Intent.EXTRA_TEXT));
        threadMenu(a, R.id.fznr);
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("将被删除", clip.getPrimaryClip().getItemAt(0).getText().toString());
        threadMenu(a, R.id.bkzd);
        confirm(AlertDialog.BUTTON_POSITIVE);
        StandIn.await(() -> "置顶成功".equals(StandIn.toast()));
        threadMenu(a, R.id.jinghua);
        confirm(AlertDialog.BUTTON_POSITIVE);
        StandIn.await(() -> "已设置精华".equals(StandIn.toast()));
        threadMenu(a, R.id.sdtz);
        confirm(AlertDialog.BUTTON_POSITIVE);
        StandIn.await(() -> "锁定成功".equals(StandIn.toast()));
        assertEquals(1, detail("t5删帖", mod).getJSONObject("thread_data").getInt("state"));
        threadMenu(a, R.id.sctz);
        // The delete confirmation holds an EditText for the reason; edit() finds it in the
        // dialog's view tree, and it is filled before confirming.
        edit(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("重复");
        confirm(AlertDialog.BUTTON_POSITIVE);
        StandIn.await(() -> "删除成功".equals(StandIn.toast()) && a.isFinishing());
        assertTrue(StandIn.call("https://forum.example/?Api/article?tid=" + tid("t5删帖"), mod, null).startsWith("{\"error\":false"));
        // One new message for t5carl compared with the count taken at the start.
        assertEquals(before + 1, unread(carl));
    }

    @Test
    public void moderatorPassesAPendingThread() throws Exception {
        String dan = StandIn.login("t5dan", "dan123");
        int before = unread(dan);
        String mod = StandIn.login("t5mod", "mod123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View entry = main.findViewById(R.id.shtzaa);
        // shtzaa may still be hidden right after setup, so the test waits for VISIBLE before
        // tapping it.
        StandIn.await(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        tzsh queue = Robolectric.buildActivity(tzsh.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tza a = open(tapRow(queue, queue.findViewById(R.id.shenhea), "t5待审甲"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dsh).getVisibility());
        a.findViewById(R.id.tzsha).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        StandIn.await(() -> "操作成功".equals(StandIn.toast()) && a.isFinishing());
        // The pass is checked through thread_data.shenhe as t5mod sees it, and the writer t5dan
        // must get one new message.
        assertEquals(2, detail("t5待审甲", mod).getJSONObject("thread_data").getInt("shenhe"));
        assertEquals(before + 1, unread(dan));
    }

    @Test
    public void rejectionWithAReasonReachesTheAuthor() throws Exception {
        String dan = StandIn.login("t5dan", "dan123");
        int before = unread(dan);
        String mod = StandIn.login("t5mod", "mod123");
        tza a = open("t5待审乙");
        a.findViewById(R.id.tzsha).performClick();
        // BUTTON_NEUTRAL leads to a second dialog with an EditText for the reason; its positive
        // button sends the rejection.
        confirm(AlertDialog.BUTTON_NEUTRAL);
        edit(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("标题不当");
        confirm(AlertDialog.BUTTON_POSITIVE);
        StandIn.await(() -> "操作成功".equals(StandIn.toast()) && a.isFinishing());
        assertEquals(0, detail("t5待审乙", mod).getJSONObject("thread_data").getInt("shenhe"));
        assertEquals(before + 1, unread(dan));
    }

    @Test
    public void coinsMoveToTheAuthor() throws Exception {
        StandIn.login("t5bob", "bob123");
        // Both balances are read before the dialog opens, so a 20-coin move shows as bob − 20 and
        // carl + 20.
        int bob = gold("t5bob");
        int carl = gold("t5carl");
        tza a = open("t5看帖");
        a.findViewById(R.id.song).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("送个金币给t5carl", text(d.getWindow().getDecorView(), R.id.songmz));
        d.findViewById(R.id.jin20).performClick();
        d.findViewById(R.id.songchu).performClick();
        StandIn.await(() -> "赠送成功".equals(StandIn.toast()));
        assertEquals(bob - 20, gold("t5bob"));
        assertEquals(carl + 20, gold("t5carl"));
    }

    @Test
    public void customAmountTappedAgainAfterAPresetIsTheAmountSent() throws Exception {
        StandIn.login("t5bob", "bob123");
        int bob = gold("t5bob");
        tza a = open("t5看帖");
        a.findViewById(R.id.song).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.jinzdy).performClick();
        ((EditText) d.findViewById(R.id.zyd)).setText("3");
        d.findViewById(R.id.jin20).performClick();
        // bob loses 3, not 20: the last choice wins, and picking jinzdy again brings back the
        // typed amount.
        d.findViewById(R.id.jinzdy).performClick(); // the field shows 3 again
        d.findViewById(R.id.songchu).performClick();
        StandIn.await(() -> "赠送成功".equals(StandIn.toast()));
        assertEquals(bob - 3, gold("t5bob"));
    }

    @Test
    public void coinsNeverGoBelowZeroAndAnEmptyAmountIsRefused() throws Exception {
        StandIn.login("t5bob", "bob123");
        int bob = gold("t5bob");
        tza a = open("t5看帖");
        a.findViewById(R.id.song).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.jinzdy).performClick();
        ((EditText) d.findViewById(R.id.zyd)).setText("" + (bob + 1));
        d.findViewById(R.id.songchu).performClick();
        StandIn.await(() -> "金币不足".equals(StandIn.toast()));
        a.findViewById(R.id.song).performClick();
        Dialog e = ShadowDialog.getLatestDialog();
        e.findViewById(R.id.jinzdy).performClick();
        ((EditText) e.findViewById(R.id.zyd)).setText("5");
        ((EditText) e.findViewById(R.id.zyd)).setText("");
        e.findViewById(R.id.songchu).performClick();
        StandIn.await(() -> "请输入正确的金币数量".equals(StandIn.toast()));
        assertEquals(bob, gold("t5bob"));
    }

    @Test
    public void reportFromTheThreadMenuNeedsAReason() {
        StandIn.login("t5bob", "bob123");
        tza a = open("t5举报帖");
        threadMenu(a, R.id.jb);
        Intent in = shadowOf(a).getNextStartedActivity();
        jubaod r = Robolectric.buildActivity(jubaod.class, in).setup().get();
        // Submitting with no box checked is refused with a toast.
        r.findViewById(R.id.tj).performClick();
        assertEquals("你还没有选择举报的选项", StandIn.toast());
        r.findViewById(R.id.seqing).performClick();
        r.findViewById(R.id.tui).performClick();
        assertTrue(((CheckBox) r.findViewById(R.id.tui)).isChecked());
        assertFalse(((CheckBox) r.findViewById(R.id.sq)).isChecked());
        ((EditText) r.findViewById(R.id.nr)).setText("广告 链接");
        // With a box checked and a text entered, submitting succeeds and jubaod finishes.
        r.findViewById(R.id.tj).performClick();
        StandIn.await(() -> "举报成功".equals(StandIn.toast()) && r.isFinishing());
    }
}
