package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** tza: reading a thread, its replies page by page, like, follow, star, comment and reply. */
@RunWith(RobolectricTestRunner.class)
public class ThreadDetailTest {

    private static final Map<String, String> TIDS = new HashMap<>();

    /** The tid of a seed thread (stubs/seed.txt), found through the detail route by its title. */
    static String tid(String title) {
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
        Intent in = new Intent(RuntimeEnvironment.getApplication(), tza.class).putExtra("tid", tid(title));
        tza a = Robolectric.buildActivity(tza.class, in).setup().get();
        StandIn.await(() -> a.findViewById(R.id.gifh).getVisibility() == View.GONE);
        return a;
    }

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
        String cookie = StandIn.login("t5bob", "bob123");
        StandIn.call("https://forum.example/api/Post", cookie, "id=" + tid("t5看帖") + "&content=%E6%B2%99%E5%8F%91");
        tza a = open("t5看帖");
        assertEquals("t5看帖", text(a, R.id.bt));
        assertEquals("t5carl", text(a, R.id.mz));
        assertEquals("闲聊灌水", text(a, R.id.bkmz));
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.imageLayout)).getChildCount());
        RecyclerView list = a.findViewById(R.id.tzjm);
        StandIn.await(() -> list.getAdapter().getItemCount() > 2);
        File history = new File(a.getFilesDir(), "liulian/t5看帖.txt");
        assertEquals(tid("t5看帖"), Files.readAllLines(history.toPath()).get(1));
    }

    @Test
    public void missingThreadToastsAndCloses() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), tza.class).putExtra("tid", "99999");
        tza a = Robolectric.buildActivity(tza.class, in).setup().get();
        StandIn.await(a::isFinishing);
        assertTrue(toasts().contains("不存在该主题，可能已经被删除"));
    }

    /** The texts of every custom toast shown so far in this test. */
    static java.util.List<String> toasts() {
        java.util.List<String> all = new java.util.ArrayList<>();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null) {
                all.add(text(t.getView(), R.id.toast_text));
            }
        }
        return all;
    }
}
