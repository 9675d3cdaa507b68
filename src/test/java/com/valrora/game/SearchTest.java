/*
 * Tests the search screen sskd, opened from bkqd's search button. The tests cover thread results
 * paging on scroll until the end, a page that failed offline being asked for again, a scroll
 * before any search that pages the empty query, and user search showing follow state.
 * scrollToBottom makes the scroll report itself, sleeps space the scrolls past the paging
 * interval, and restoreNetwork puts back the ProxySelector captured when the test instance was
 * made.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ProxySelector;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final ProxySelector proxies = ProxySelector.getDefault();

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(proxies);
    }

    /** sskd as the board screen's search button opens it. */
    private static sskd openSearch() {
        bkqd board = BoardTest.openBoard();
        board.ss(null);
        return Robolectric.buildActivity(sskd.class, shadowOf(board).getNextStartedActivity()).setup().get();
    }

    /**
     * Scrolls the results to their bottom. The window reports a scroll to its listeners when it draws
     * (ViewRootImpl.draw), which Robolectric does not do, so that report is made here.
     */
    private static void scrollToBottom(sskd s) throws Exception {
        ScrollView scroll = s.findViewById(R.id.sskhh);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        Method report = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        report.setAccessible(true);
        report.invoke(scroll.getViewTreeObserver());
    }

    /** Searches threads for "t4" and waits for its first page of ten. */
    private static LinearLayout searchT4(sskd s) {
        // ssl runs the search; ten rows mean page one has arrived.
        LinearLayout found = s.findViewById(R.id.sstz);
        ((EditText) s.findViewById(R.id.ssbjk)).setText("t4");
        s.findViewById(R.id.ssl).performClick();
        StandIn.await(() -> found.getChildCount() == 10);
        return found;
    }

    @Test
    public void threadSearchPagesToTheEnd() throws Exception {
        sskd s = openSearch();
        LinearLayout found = searchT4(s);
        Thread.sleep(300); // the list pages at most once in 280 ms
        scrollToBottom(s);
        // t4 matches twelve threads, ten on page one and two on page two, and every title starts
        // with t4.
        StandIn.await(() -> found.getChildCount() == 12);
        assertEquals(12, BoardTest.texts(found, R.id.title_textview).stream().filter(t -> t.startsWith("t4")).count());
        Thread.sleep(300);
        scrollToBottom(s);
        // A scroll past the last page adds nothing and raises the 没有更多内容了 toast.
        StandIn.await(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
        found.getChildAt(0).performClick();
        assertEquals(tza.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageThatFailedOfflineIsAskedForAgainOnTheNextScroll() throws Exception {
        sskd s = openSearch();
        LinearLayout found = searchT4(s);
        Thread.sleep(300);
        // Only page two's request goes out offline; the failure toasts and leaves the spinner gifh
        // GONE.
        ProxySelector.setDefault(StandIn.OFFLINE);
        scrollToBottom(s);
        StandIn.await(() -> "服务器链接失败，请检查你的网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, s.findViewById(R.id.gifh).getVisibility());
        // Back online and past the interval, the next scroll must request page two again, bringing
        // the count to 12.
        ProxySelector.setDefault(proxies);
        Thread.sleep(300);
        scrollToBottom(s);
        StandIn.await(() -> found.getChildCount() == 12);
    }

    @Test
    public void scrollBeforeTheFirstSearchPagesTheEmptyQuery() throws Exception {
        sskd s = openSearch();
        LinearLayout found = s.findViewById(R.id.sstz);
        // With no text entered and no search run, the scroll alone must load rows.
        scrollToBottom(s);
        StandIn.await(() -> found.getChildCount() > 0);
    }

    @Test
    public void userSearchShowsFollowState() {
        StandIn.login("t4bob", "bob123");
        sskd s = openSearch();
        // yhd switches to user search, after which sstz must be GONE.
        s.findViewById(R.id.yhd).performClick();
        ((EditText) s.findViewById(R.id.ssbjk)).setText("t4");
        s.findViewById(R.id.ssl).performClick();
        LinearLayout users = s.findViewById(R.id.ssyh);
        StandIn.await(() -> users.getChildCount() == 2);
        assertEquals(View.GONE, s.findViewById(R.id.sstz).getVisibility());
        assertEquals(List.of("t4bob", "t4cat"), BoardTest.texts(users, R.id.ssyhmz));
        // t4bob's own row reads 关注 and t4cat's reads 已关注.
        assertEquals(List.of("关注", "已关注"), BoardTest.texts(users, R.id.ssgzl));
        View cat = BoardTest.find(users, "t4cat");
        // Walks up from the matched view to its enclosing row yhtzla, whose click sends the user
        // extra.
        while (cat.getId() != R.id.yhtzla) {
            cat = (View) cat.getParent();
        }
        cat.performClick();
        assertEquals("t4cat", shadowOf(s).getNextStartedActivity().getStringExtra("user"));
    }
}
