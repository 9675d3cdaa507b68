/*
 * Covers the personal lists reached from MainActivity's me page: my threads and favourites (both
 * shown by wdtzh), my replies (wdhf) and reading history (liulan). Helpers log in, click a me-page
 * row and capture the intent it sends, and they scroll a list to its end by hand so that paging is
 * triggered. Paging is awaited with StandIn.await, with sleeps between scrolls. One test holds
 * back the AsyncTask executor to control when the first load runs relative to a scroll. The
 * history test writes its entries straight into files/liulian before the screen opens.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalListsTest {

    /** Scrolls to the bottom and dispatches the scroll as the next frame would (Robolectric draws no frames). */
    static void scrollToEnd(ScrollView sv) {
        // ScrollView clamps scrollTo to its range, so passing the child's full height lands at the
        // bottom whatever the viewport size is.
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        try {
            // dispatchOnScrollChanged is not public, so it is reached by reflection; any failure
            // becomes an AssertionError, so the test fails instead of running on without the
            // scroll report.
            Method m = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
            m.setAccessible(true);
            m.invoke(sv.getViewTreeObserver());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in, clicks the me-page row and returns the intent MainActivity sends. */
    static Intent fromMePage(String user, String pass, int row) {
        StandIn.login(user, pass);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(row).performClick();
        // Robolectric records this start but does not perform it, so the caller builds the
        // activity from the returned intent.
        return shadowOf(main).getNextStartedActivity();
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.title_textview)).getText().toString();
    }

    @Test
    public void myThreadsLoadPagesOnScrollAndNothingPastTheEnd() throws Exception {
        wdtzh a = Robolectric.buildActivity(wdtzh.class, fromMePage("t6bob", "bob123", R.id.wdtz)).setup().get();
        assertEquals("我的帖子", ((TextView) a.findViewById(R.id.wdtzaa)).getText().toString());
        LinearLayout list = a.findViewById(R.id.wdtza);
        // Page one holds ten threads with t6帖子11 first; the eleventh row arrives only after the
        // scroll.
        StandIn.await(() -> list.getChildCount() == 10);
        assertEquals("t6帖子11", title(list.getChildAt(0)));
        ScrollView sv = a.findViewById(R.id.wdtzsx);
        scrollToEnd(sv);
        StandIn.await(() -> list.getChildCount() == 11);
        // The 400 ms gap keeps the second scroll from falling inside the paging interval that
        // ProfileTest notes for these lists.
        Thread.sleep(400);
        scrollToEnd(sv);
        // Past the end, the loading view wdtzjz turns GONE and the count stays at 11, so no
        // further page was appended.
        StandIn.await(() -> a.findViewById(R.id.wdtzjz).getVisibility() == View.GONE);
        assertEquals(11, list.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.kkdtz).getVisibility());

        list.getChildAt(10).performClick();
        // The eleventh row is page 2's first thread, so its tid must be the one the click sent.
        String page2 = StandIn.call("https://forum.example/api/user.html", null, "user=t6bob&type=thread&pageid=2");
        String tid = new JSONObject(page2).getJSONObject("data").getJSONArray("thread_data").getJSONObject(0).getString("tid");
        assertEquals(tid, shadowOf(a).getNextStartedActivity().getStringExtra("tid"));
    }

    @Test
    public void myFavouritesListTheStarredThreads() {
        wdtzh a = Robolectric.buildActivity(wdtzh.class, fromMePage("t6carol", "carol123", R.id.wdsc)).setup().get();
        assertEquals("我的收藏", ((TextView) a.findViewById(R.id.wdtzaa)).getText().toString());
        LinearLayout list = a.findViewById(R.id.wdtza);
        StandIn.await(() -> list.getChildCount() == 1);
        assertEquals("t6帖子3", title(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        // A favourite opens tza, which is checked here by component class rather than by tid.
        assertEquals(tza.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myRepliesOpenTheirThread() {
        wdhf a = Robolectric.buildActivity(wdhf.class, fromMePage("t6bob", "bob123", R.id.wdhf)).setup().get();
        LinearLayout list = a.findViewById(R.id.wdhfy);
        StandIn.await(() -> list.getChildCount() == 2);
        // The second reply sits at row 0, ahead of the first.
        assertEquals("第二条回复", ((TextView) list.getChildAt(0).findViewById(R.id.hfnr)).getText().toString());
        list.getChildAt(0).findViewById(R.id.grpltz).performClick();
        assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("tid"));
    }

    @Test
    public void myRepliesAtTheBottomBeforePageOneArrivesStillShowPageOne() throws Exception {
        Intent intent = fromMePage("t6bob", "bob123", R.id.wdhf);
        List<Runnable> started = new ArrayList<>();
        // The executor override queues AsyncTask runnables instead of running them, so the scroll
        // below happens before page one has loaded.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        wdhf a = Robolectric.buildActivity(wdhf.class, intent).setup().get();
        scrollToEnd(a.findViewById(R.id.wdhfsx));
        // Each queued task runs on its own thread and is joined before the next, in queue order;
        // iterating over a copy leaves the live list free to grow while tasks run.
        for (Runnable r : new ArrayList<>(started)) {
            Thread worker = new Thread(r);
            worker.start();
            worker.join();
        }
        // Idling the main looper delivers the tasks' results to the UI before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout list = a.findViewById(R.id.wdhfy);
        // Only page one's two replies show, so the early scroll neither duplicated nor skipped
        // that page.
        assertEquals(2, list.getChildCount());
        assertEquals("第二条回复", ((TextView) list.getChildAt(0).findViewById(R.id.hfnr)).getText().toString());
    }

    /** A history entry as tza writes it: files/liulian/<title>.txt holding time, tid and board. */
    static void read(File dir, String title, String tid, long modified) throws Exception {
        File f = new File(dir, title + ".txt");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("2026年01月01日 10:00:00\n" + tid + "\n闲聊灌水").getBytes(StandardCharsets.UTF_8));
        }
        // The three timestamps (now, now minus 60 s, now minus 30 s) make t6帖子2 the newest and
        // t6帖子1 the oldest, which the test expects at positions 0 and 2.
        f.setLastModified(modified);
    }

    @Test
    public void historyShowsTheLatestReadFirstAndClears() throws Exception {
        Intent intent = fromMePage("t6bob", "bob123", R.id.lljl);
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "liulian");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        read(dir, "t6帖子2", "12", now);
        read(dir, "t6帖子1", "11", now - 60000);
        read(dir, "t6帖子3", "13", now - 30000);
        liulan a = Robolectric.buildActivity(liulan.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.linear_layout);
        // A holder at position 2 means all three entries have been laid out.
        StandIn.await(() -> list.findViewHolderForAdapterPosition(2) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("t6帖子2", ((TextView) first.findViewById(R.id.mz)).getText().toString());
        assertEquals("t6帖子1", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.mz)).getText().toString());
        first.findViewById(R.id.tztz).performClick();
        assertEquals("12", shadowOf(a).getNextStartedActivity().getStringExtra("tid"));

        // qc is called directly with a null View; the checks below expect the toast, an empty
        // adapter and kkd VISIBLE.
        a.qc(null);
        assertEquals("已清空历史记录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.kkd).getVisibility());
    }
}
