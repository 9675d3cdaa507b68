/*
 * Drives the app through its start path and the main screen's tabs, first as a guest and then
 * logged in as admin. It pauses with settle so that work posted to the main looper runs before
 * each screenshot. The shot counter numbers the files in the order save is called, and collect
 * supplies the printed texts.
 */
package com.valrora.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command (mvn -Pstart test), not a test of a job: under Robolectric, the application the
 * manifest names is created, the launcher activity of its intent filter starts, the splash passes to
 * MainActivity, and each screen reached is saved as target/screens/N-name.png with its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Incremented before use, so the first file is numbered 1.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        StandIn.waitForServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first activity answering the launcher intent is taken; setClassName then pins the
        // intent to it, so the activity receives the same intent the system would send.
        String name = found.get(0).activityInfo.name;
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName() + ", launcher: " + name);
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);

        Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        settle(2000);
        save(splash, "splash");
        // Advances the paused main looper's clock by six seconds, so work the splash posted with a
        // delay runs and its next started intent can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(4000);
        save(main, "boards");
        main.findViewById(R.id.xxbq).performClick();
        save(main, "messages");
        main.findViewById(R.id.wdbq).performClick();
        save(main, "me-logged-out");

        // After logging in, a new MainActivity is built, so the me and messages tabs are drawn
        // again for the logged-in admin.
        StandIn.login("admin", "admin123");
        Activity me = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(4000);
        me.findViewById(R.id.wdbq).performClick();
        save(me, "me");
        me.findViewById(R.id.xxbq).performClick();
        save(me, "messages-moderator");
    }

    /**
     * Runs the main looper repeatedly for ms of wall-clock time, sleeping 50 ms between passes, so
     * anything posted to the main looper during the wait gets handled.
     */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void save(Activity activity, String label) throws Exception {
        settle(300);
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a view not yet laid out still gets a 1
        // by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++shot) + "-" + label + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + file + " (" + activity.getClass().getSimpleName() + ")" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false if the view or any ancestor is not visible, so hidden branches add no
        // text; non-empty TextView texts, EditText included, are appended depth-first.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
