/*
 * Tests the thread screen tza against StandIn: opening it by a String extra tid, header fields and
 * images, reply paging, comments with emoji, replies to replies, like, star and follow, and the
 * login redirect for guests. The static helpers are shared with ThreadToolsTest: tid turns a seed
 * title into its id by probing the detail route and caches it in TIDS, open builds tza and waits
 * until gifh is GONE, and row, drag and toasts read or steer the reply RecyclerView tzjm. Tests
 * set up state through StandIn.login and StandIn.call, act on the screen, then check both the
 * views and what the server routes report afterwards.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** tza: reading a thread, its replies page by page, like, follow, star, comment and reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ThreadDetailTest {

    /**
     * Title-to-tid cache filled by tid(); being static, a title once found is not probed again for
     * the rest of the run, also when ThreadToolsTest calls tid.
     */
    private static final Map<String, String> TIDS = new HashMap<>();

    /** The tid of a seed thread (stubs/seed.txt), found through the detail route by its title. */
    static String tid(String title) {
        // Probes tids 1 to 299 in order and takes the first whose response contains the exact
        // quoted field, e.g. "title":"t5看帖"; a title not found in that range throws
        // AssertionError, which computeIfAbsent passes on without storing anything.
        return TIDS.computeIfAbsent(title, k -> {
            for (int i = 1; i < 300; i++) {
                String s = StandIn.call("https://forum.example/?Api/article?tid=" + i, null, null);
                if (s.contains("\"title\":\"" + title + "\"")) {
                    return "" + i;
                }
            }
            throw new AssertionError("no thread " + title);
        });
    }

    /** Opens tza as its callers do (String extra tid) and waits for the detail. */
    static tza open(String title) {
        return open(new Intent(RuntimeEnvironment.getApplication(), tza.class).putExtra("tid", tid(title)));
    }

    static tza open(Intent in) {
        tza a = Robolectric.buildActivity(tza.class, in).setup().get();
        // gifh turning GONE is what the test takes as the detail having loaded, so callers can
        // read the header views as soon as open returns.
        StandIn.await(() -> a.findViewById(R.id.gifh).getVisibility() == View.GONE);
        return a;
    }

    /** Taps the thread row (item_layout) with that title in a list screen; returns the intent it starts. */
    static Intent tapRow(android.app.Activity screen, LinearLayout list, String title) {
        // Waits for rows, then matches title_textview exactly; getNextStartedActivity consumes the
        // intent the click started, so the caller can build the next screen from it.
        StandIn.await(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.title_textview))) {
                list.getChildAt(i).performClick();
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /**
     * Reads the detail with the given cookie, so per-user fields such as thread_data.star and
     * is_follow are that user's.
     */
    static JSONObject detail(String title, String cookie) throws Exception {
        return new JSONObject(StandIn.call("https://forum.example/?Api/article?tid=" + tid(title), cookie, null))
                .getJSONObject("data");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void readsHeaderImagesRepliesAndWritesHistory() throws Exception {
        // Adds a reply as t5bob before the writer opens the thread; the content is percent-encoded
        // form data.
        StandIn.call("https://forum.example/api/Post", StandIn.login("t5bob", "bob123"),
                "id=" + tid("t5看帖") + "&content=%E6%B2%99%E5%8F%91");
        StandIn.login("t5carl", "carl123");
        // The thread is reached through MainActivity's wdtz and the wdtzh list, not opened
        // directly, so the row tap's intent is what tza receives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.wdtz).performClick();
        wdtzh mine = Robolectric.buildActivity(wdtzh.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tza a = open(tapRow(mine, mine.findViewById(R.id.wdtza), "t5看帖"));
        assertEquals("t5看帖", text(a, R.id.bt));
        assertEquals("t5carl", text(a, R.id.mz));
        assertEquals("闲聊灌水", text(a, R.id.bkmz));
        // Two child views in imageLayout, matching the 1/2 and 2/2 pager labels in the image test.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.imageLayout)).getChildCount());
        RecyclerView list = a.findViewById(R.id.tzjm);
        StandIn.await(() -> list.getAdapter().getItemCount() > 2);
        // Opening the thread writes a history file named after the title under files/liulian; its
        // second line must be the tid.
        File history = new File(a.getFilesDir(), "liulian/t5看帖.txt");
        assertEquals(tid("t5看帖"), Files.readAllLines(history.toPath()).get(1));
    }

    @Test
    public void missingThreadToastsAndCloses() {
        // 99999 lies outside the 1..299 range tid probes and is used as an id the test expects to
        // have no thread.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), tza.class).putExtra("tid", "99999");
        tza a = Robolectric.buildActivity(tza.class, in).setup().get();
        // The screen finishes on its own; the message is a custom toast, so it is read through
        // toasts().
        StandIn.await(a::isFinishing);
        assertTrue(toasts().contains("不存在该主题，可能已经被删除"));
    }

    @Test
    public void commentWithEmojiPostsAndReloadsReplies() throws Exception {
        StandIn.login("t5bob", "bob123");
        tza a = open("t5评论帖");
        a.findViewById(R.id.plk).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // bqd must show the panel lmwd before weixiao is tapped; weixiao adds its bracketed tag,
        // so the sent text becomes [微笑]好帖.
        d.findViewById(R.id.bqd).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.lmwd).getVisibility());
        d.findViewById(R.id.weixiao).performClick();
        ((EditText) d.findViewById(R.id.bjkpl)).append("好帖");
        d.findViewById(R.id.fbpl).performClick();
        StandIn.await(() -> "发表成功".equals(StandIn.toast()));
        assertFalse(d.isShowing());
        RecyclerView list = a.findViewById(R.id.tzjm);
        // The reply must appear both in the reloaded list and on page 1 of the pllb route, so it
        // was really posted and not only drawn.
        StandIn.await(() -> row(list, "[微笑]好帖") != null);
        assertTrue(StandIn.call(pllb("t5评论帖", 1), null, null).contains("[微笑]好帖"));
    }

    @Test
    public void bracketedWordThatIsNoEmojiStaysInTheReply() {
        // The content is posted directly with one emoji tag and one bracketed word that is not
        // one, so only the display is under test.
        StandIn.call("https://forum.example/api/Post", StandIn.login("t5bob", "bob123"),
                "id=" + tid("t5评论帖") + "&content=%5B%E5%BE%AE%E7%AC%91%5D%E7%9C%8B%5B%E6%94%BB%E7%95%A5%5D");
        RecyclerView list = open("t5评论帖").findViewById(R.id.tzjm);
        StandIn.await(() -> row(list, "[微笑]看[攻略]") != null);
        Spanned shown = (Spanned) ((TextView) row(list, "[微笑]看[攻略]").findViewById(R.id.plwz)).getText();
        // Char ranges in [微笑]看[攻略]: the tag takes 0–3 and becomes one ImageSpan, 看 is at 4, and
        // [攻略] takes 5–8 and gets no span.
        assertEquals(1, shown.getSpans(0, 4, ImageSpan.class).length);
        assertEquals(0, shown.getSpans(5, 9, ImageSpan.class).length); // "[攻略]" is shown as text
    }

    @Test
    public void repliesPageToTheEndAndAgainAfterAComment() {
        String cookie = StandIn.login("t5bob", "bob123");
        // After the first load the adapter holds 12 items, page 2 adds 2 more for 14, and a third
        // drag finds nothing and raises the end toast.
        for (int i = 1; i <= 12; i++) {
            StandIn.call("https://forum.example/api/Post", cookie, "id=" + tid("t5分页帖") + "&content=p" + i);
        }
        tza a = open("t5分页帖");
        RecyclerView list = a.findViewById(R.id.tzjm);
        StandIn.await(() -> list.getAdapter().getItemCount() == 12);
        drag(list);
        StandIn.await(() -> list.getAdapter().getItemCount() == 14);
        drag(list);
        StandIn.await(() -> toasts().contains("没有更多评论了"));
        a.findViewById(R.id.plk).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.bjkpl)).setText("p13");
        d.findViewById(R.id.fbpl).performClick();
        // Posting reloads from page 1, so the count drops back to 12 and paging starts over; the
        // next drag must then reach 15, the earlier 14 plus p13.
        StandIn.await(() -> !d.isShowing() && list.getAdapter().getItemCount() == 12);
        // Back to the top so the following drag travels the whole list and reaches its end again.
        list.scrollToPosition(0);
        StandIn.await(() -> true);
        drag(list);
        StandIn.await(() -> list.getAdapter().getItemCount() == 15);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnEmptyLastPageEndsAScrolledList() throws Exception {
        String cookie = StandIn.login("t5bob", "bob123");
        // A fresh thread made through post.html keeps its reply count fully known; its id is the
        // id field of the JSON answer.
        String tid = "" + new JSONObject(StandIn.call("https://forum.example/?post.html", cookie,
                "forum=3&title=t5%E9%95%BF%E5%B8%96&content=x")).getInt("id");
        for (int i = 1; i <= 20; i++) {
            StandIn.call("https://forum.example/api/Post", cookie, "id=" + tid + "&content=r" + i);
        }
        tza a = open(new Intent(RuntimeEnvironment.getApplication(), tza.class).putExtra("tid", tid));
        RecyclerView list = a.findViewById(R.id.tzjm);
        StandIn.await(() -> list.getAdapter().getItemCount() == 12);
        // The network is off while page 2 is asked for; once it is back, scrolling asks again.
        ProxySelector net = ProxySelector.getDefault();
        // Swaps in StandIn.OFFLINE as the JVM-wide default ProxySelector; the finally puts the
        // saved one back so a failing step cannot leave later tests offline.
        ProxySelector.setDefault(StandIn.OFFLINE);
        try {
            drag(list);
            // The end time is fixed once outside the lambda, so the condition turns true only
            // after two wall-clock seconds, giving the offline page-2 request time to fail.
            long end = System.currentTimeMillis() + 2000;
            StandIn.await(() -> System.currentTimeMillis() > end);
        } finally {
            ProxySelector.setDefault(net);
        }
        list.scrollToPosition(0);
        StandIn.await(() -> true);
        drag(list);
        // 22 items means page 2 was asked for again after its failure instead of being counted as
        // loaded.
        StandIn.await(() -> list.getAdapter().getItemCount() == 22);
        // The empty last page is asked for, and the reader scrolls back up before it arrives.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 360, 0));
        for (int y = 340; y > -6000; y -= 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, MotionEvent.ACTION_UP, 100, -6000, 0));
        list.scrollBy(0, -300);
        // The end toast must still appear although the list is no longer at its bottom when the
        // empty page arrives.
        StandIn.await(() -> toasts().contains("没有更多评论了"));
    }

    @Test
    public void replyToAReplyQuotesIt() throws Exception {
        String carl = StandIn.login("t5carl", "carl123");
        StandIn.call("https://forum.example/api/Post", carl, "id=" + tid("t5回复帖") + "&content=quoteme");
        StandIn.login("t5bob", "bob123");
        tza a = open("t5回复帖");
        RecyclerView list = a.findViewById(R.id.tzjm);
        StandIn.await(() -> row(list, "quoteme") != null);
        // hfal on the quoteme row opens the comment dialog in reply mode, which the hint naming
        // t5carl shows.
        row(list, "quoteme").findViewById(R.id.hfal).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText box = d.findViewById(R.id.bjkpl);
        assertEquals("你正在回复:t5carl", box.getHint().toString());
        box.setText("agreed");
        d.findViewById(R.id.fbpl).performClick();
        StandIn.await(() -> "发表成功".equals(StandIn.toast()) && row(list, "agreed") != null);
        // hfwb on the new row names the writer it answers.
        assertEquals("回复:t5carl", text(row(list, "agreed"), R.id.hfwb));
        JSONObject last = new JSONObject(StandIn.call(pllb("t5回复帖", 1), null, null))
                .getJSONObject("data").getJSONArray("PostList").getJSONObject(1);
        assertEquals("quoteme", last.getString("nr"));
    }

    @Test
    public void likeStarAndFollowFollowTheStandIn() throws Exception {
        String cookie = StandIn.login("t5dan", "dan123");
        tza a = open("t5看帖");
        a.findViewById(R.id.zpdj).performClick();
        StandIn.await(() -> "投票成功".equals(StandIn.toast()));
        // Starring shows no toast to wait on, so the test polls the detail as t5dan until
        // thread_data.star reads "true"; JSON errors are wrapped so the lambda throws only an
        // unchecked error.
        a.findViewById(R.id.scdj).performClick();
        StandIn.await(() -> {
            try {
                return detail("t5看帖", cookie).getJSONObject("thread_data").getString("star").equals("true");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The tap goes to the parent of gzlm, not the label; the label text switches between 关注
        // and 已关注 to show the state.
        View follow = (View) a.findViewById(R.id.gzlm).getParent();
        follow.performClick();
        StandIn.await(() -> "已关注".equals(text(a, R.id.gzlm)));
        assertEquals("true", detail("t5看帖", cookie).getString("is_follow"));
        // A second tap unfollows; the final detail must still count the like from zpdj (dzl
        // "true") while is_follow is back to "false".
        follow.performClick();
        StandIn.await(() -> "关注".equals(text(a, R.id.gzlm)) && "删除成功!".equals(StandIn.toast()));
        JSONObject d = detail("t5看帖", cookie);
        assertEquals("true", d.getString("dzl"));
        assertEquals("false", d.getString("is_follow"));
    }

    @Test
    public void guestIsSentToLogin() {
        tza a = open("t5看帖");
        // Like, star and coins tapped as a guest each show the same toast and start dljma;
        // getNextStartedActivity consumes each intent, so the loop checks three separate starts.
        for (int id : new int[]{R.id.zpdj, R.id.scdj, R.id.song}) {
            a.findViewById(id).performClick();
            assertEquals("你还没有登录，请先登录", StandIn.toast());
            assertEquals(dljma.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        ((View) a.findViewById(R.id.gzlm).getParent()).performClick();
        assertEquals(dljma.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imagePagerSavesAndAvatarAndLinkOpenTheirScreens() {
        tza a = open("t5看帖");
        ((LinearLayout) a.findViewById(R.id.imageLayout)).getChildAt(0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("1/2", text(d.getWindow().getDecorView(), R.id.wbd));
        ((ViewPager) d.findViewById(R.id.tpll)).setCurrentItem(1);
        assertEquals("2/2", text(d.getWindow().getDecorView(), R.id.wbd));
        d.findViewById(R.id.bctp).performClick();
        // The save message is a plain toast, read through ShadowToast rather than toasts(), which
        // only collects toasts that have a view.
        StandIn.await(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        d.findViewById(R.id.gbtp).performClick();
        assertFalse(d.isShowing());
        a.findViewById(R.id.tx).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(grjm.class.getName(), profile.getComponent().getClassName());
        assertEquals("t5carl", profile.getStringExtra("user"));
        TextView nr = a.findViewById(R.id.nr);
        ((Spanned) nr.getText()).getSpans(0, nr.length(), ClickableSpan.class)[0].onClick(nr);
        assertEquals("https://content.example/a", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    static String pllb(String title, int page) {
        // Route for one page of a thread's replies, with pageid counting from 1 as the tests use
        // it.
        return "https://forum.example/?Api/pllb?tid=" + tid(title) + "&pageid=" + page;
    }

    /** The shown reply row whose text is the given one, or null. */
    static View row(RecyclerView list, String content) {
        // Only laid-out children are searched, so a reply scrolled out of view gives null;
        // children without plwz are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.findViewById(R.id.plwz) != null && content.equals(text(v, R.id.plwz))) {
                return v;
            }
        }
        return null;
    }

    /** A user's finger drags the list a long way up (the list scrolls down to its end), then rests and lifts. */
    static void drag(RecyclerView list) {
        // Moves run from y 340 down to -5960 in 30 px steps 10 ms apart, 212 events in all, then a
        // 1000 ms gap before ACTION_UP leaves no recent motion for a fling.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 360, 0));
        for (int y = 340; y > -6000; y -= 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, MotionEvent.ACTION_UP, 100, -6000, 0));
        StandIn.await(() -> true);
    }

    /** The texts of every custom toast shown so far in this test. */
    static java.util.List<String> toasts() {
        java.util.List<String> all = new java.util.ArrayList<>();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts without a view are skipped; the others are read from their toast_text view.
            if (t.getView() != null) {
                all.add(text(t.getView(), R.id.toast_text));
            }
        }
        return all;
    }
}
