/*
 * Exercises the grtxk avatar-frame screen: buying from the shop list, the owned tab, the login
 * gate for guests, and wearing and removing a frame. Results are checked against the gold balance
 * read from the server and against the profile screen. Static helpers log in and open screens from
 * MainActivity's me page, wait for RecyclerView cells, read gold over HTTP and open the buy
 * dialog. CertTest and MainActivityTest reuse openFromMePage and cell. The buy tests read the
 * balance before acting and compare against it afterwards, instead of assuming a fixed starting
 * amount.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Avatar frames (grtxk), opened from the me page of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    /** Logs in, opens the me page and taps its row; returns the screen the row starts. */
    static Intent openFromMePage(String user, String pass, int row) {
        // Logging in comes before MainActivity is built, so the me page it shows belongs to this
        // account.
        StandIn.login(user, pass);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView gold = main.findViewById(R.id.wdjb);
        // The tap waits until the gold label has text, which the tests take as the me page having
        // loaded the profile.
        StandIn.await(() -> gold.getText().length() > 0);
        main.findViewById(row).performClick();
        // Only the Intent is returned; each caller builds the target activity from it with
        // Robolectric.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Waits for the adapter to hold exactly count items, scrolls the row into place, then waits
     * for its view holder. Because of the first wait, count also checks the list's size.
     */
    static View cell(RecyclerView list, int position, int count) {
        StandIn.await(() -> list.getAdapter().getItemCount() == count);
        // Scrolling matters because findViewHolderForAdapterPosition returns null for rows that
        // are not laid out, such as position 7 of 8 on a short list.
        list.scrollToPosition(position);
        StandIn.await(() -> list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the balance from the user endpoint's JSON at data.data.gold, so the assertions do not
     * depend on what the screen displays.
     */
    static int gold(String user) throws Exception {
        String s = StandIn.call("https://forum.example/api/user.html", null, "user=" + user + "&type=thread&pageid=1");
        return new JSONObject(s).getJSONObject("data").getJSONObject("data").getInt("gold");
    }

    /** Taps a shop cell's buy area and returns the buy dialog. */
    static Dialog buyDialog(grtxk a, int position) {
        // The shop list must hold 8 frames; the tests use position 0, the first, and position 7,
        // the last.
        cell(a.findViewById(R.id.txklb), position, 8).findViewById(R.id.gm).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void buyTakesThePriceAndTheFrameIsOwned() throws Exception {
        grtxk a = Robolectric.buildActivity(grtxk.class, openFromMePage("t7ann", "ann123", R.id.txkh)).setup().get();
        int before = gold("t7ann");
        // The screen's balance label must match the server value fetched just before it, in the
        // form 易玩币:<n>.
        assertEquals("易玩币:" + before, ((TextView) a.findViewById(R.id.jb)).getText().toString());
        Dialog d = buyDialog(a, 0);
        TextView price = d.findViewById(R.id.gmtx);
        // Frame 0 costs 30, so after the tap the server balance must drop by exactly that much;
        // for example, 100 becomes 70.
        assertEquals("30易玩币", price.getText().toString());
        price.performClick();
        StandIn.await(() -> "购买成功".equals(StandIn.toast()));
        assertEquals(before - 30, gold("t7ann"));
        ((View) a.findViewById(R.id.jhdj).getParent()).performClick();    // 已拥有 tab (yytx)
        // After the single purchase the owned list must hold exactly one frame, and its button
        // reads 使用 because the frame is not yet worn.
        View owned = cell(a.findViewById(R.id.txyy), 0, 1);
        assertEquals("红框头像框", ((TextView) owned.findViewById(R.id.bt)).getText().toString());
        assertEquals("使用", ((TextView) owned.findViewById(R.id.gmdmz)).getText().toString());
    }

    @Test
    public void buyingWithTooFewCoinsIsRefused() throws Exception {
        grtxk a = Robolectric.buildActivity(grtxk.class, openFromMePage("t7ann", "ann123", R.id.txkh)).setup().get();
        int before = gold("t7ann");
        // Frame 7 is expected to cost more than the account holds, and its dialog hides the mf
        // button.
        Dialog d = buyDialog(a, 7);
        assertEquals(View.GONE, d.findViewById(R.id.mf).getVisibility());
        d.findViewById(R.id.gmtx).performClick();
        StandIn.await(() -> "易玩币不足".equals(StandIn.toast()));
        // A refused purchase must leave the server-side balance unchanged.
        assertEquals(before, gold("t7ann"));
    }

    @Test
    public void freeButtonOpensTheFreeFramesPage() {
        grtxk a = Robolectric.buildActivity(grtxk.class, openFromMePage("t7ann", "ann123", R.id.txkh)).setup().get();
        buyDialog(a, 0).findViewById(R.id.mf).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(neizhi.class.getName(), next.getComponent().getClassName());
        // The free button opens the neizhi screen and passes the page to show as the url extra.
        assertEquals("https://api.example/mf/mf.html", next.getStringExtra("url"));
    }

    @Test
    public void ownedTabIsGatedForGuests() {
        // No login and no Intent are used here, so the screen runs as a guest.
        StandIn.waitForServer();
        grtxk a = Robolectric.buildActivity(grtxk.class).setup().get();
        cell(a.findViewById(R.id.txklb), 0, 8);
        // Loading the shop list as a guest must raise no toast; only the owned side is gated.
        assertNull(StandIn.toast());
        ((View) a.findViewById(R.id.jhdj).getParent()).performClick();    // 已拥有 tab (yytx)
        assertEquals("你还没有登录，请先登录", StandIn.toast());
        assertEquals(dljma.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ViewPager pager = a.findViewById(R.id.viewPager);
        assertEquals(2, pager.getChildCount());    // each page of the layout is in the pager once
        // Switching the pager straight to the owned page is gated too: it stays on page 0, and the
        // login screen dljma starts again.
        pager.setCurrentItem(1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(dljma.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wornFrameIsShownOnTheProfileUntilTakenOff() {
        // This account already owns one frame, so the owned list has a single cell from the start.
        grtxk a = Robolectric.buildActivity(grtxk.class, openFromMePage("t7cat", "cat123", R.id.txkh)).setup().get();
        ((View) a.findViewById(R.id.jhdj).getParent()).performClick();    // 已拥有 tab (yytx)
        RecyclerView owned = a.findViewById(R.id.txyy);
        cell(owned, 0, 1).findViewById(R.id.gm).performClick();
        StandIn.await(() -> "使用成功".equals(StandIn.toast()));
        // cell is called again inside the condition because the row may be rebound to a different
        // view after the change.
        StandIn.await(() -> "关闭".contentEquals(((TextView) cell(owned, 0, 1).findViewById(R.id.gmdmz)).getText()));
        // A fresh MainActivity and profile screen are built, so the frame's visibility there comes
        // from what the server now holds.
        assertEquals(View.VISIBLE, profileFrame("t7cat").getVisibility());

        // Tapping the same button a second time takes the frame off again.
        cell(owned, 0, 1).findViewById(R.id.gm).performClick();
        StandIn.await(() -> "已取消使用".equals(StandIn.toast()));
        StandIn.await(() -> "使用".contentEquals(((TextView) cell(owned, 0, 1).findViewById(R.id.gmdmz)).getText()));
        assertEquals(View.GONE, profileFrame("t7cat").getVisibility());
    }

    /** Opens the user's profile from the me page (row grzy) and returns its frame view once loaded. */
    private static View profileFrame(String user) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.grzy).performClick();
        // The profile screen grjm is built from the Intent that the grzy row started.
        Activity p = Robolectric.buildActivity(grjm.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waiting for the user's name to appear shows the profile data has arrived before the
        // frame view's visibility is read.
        StandIn.await(() -> user.contentEquals(((TextView) p.findViewById(R.id.grmz)).getText()));
        return p.findViewById(R.id.hrtxk);
    }
}
