/*
 * Drives the splash activity qdjm under Robolectric's paused main looper, moving the clock forward
 * by hand to check the timed jump to MainActivity, that backing out and tearing down leaves no
 * later start, that the skip view tg jumps at once, and that the launch image opens the link
 * StandIn serves. The @Before method grants WRITE_EXTERNAL_STORAGE to the application before every
 * test, so each qdjm is built with that permission already held. getNextStartedActivity hands back
 * and consumes the next started intent, so a null after an earlier hit shows that no second start
 * happened.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash qdjm: countdown, launch image and link from the stand-in, skip, automatic jump. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void storagePermissionGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void splashJumpsToMainActivityAfterFiveSeconds() {
        qdjm q = Robolectric.buildActivity(qdjm.class).setup().get();
        // 2100 ms into the wait, well short of five seconds: the text check and the null start
        // must both hold at this point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(((TextView) q.findViewById(R.id.s)).getText().toString().startsWith("跳转"));
        assertNull(shadowOf(q).getNextStartedActivity());
        // 2100 + 3000 = 5100 ms, past the five-second mark, so the timed start must have happened
        // by now and qdjm must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MainActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
        assertTrue(q.isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        ActivityController<qdjm> c = Robolectric.buildActivity(qdjm.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        c.get().onBackPressed();
        c.pause().stop().destroy();
        // Six seconds is past the five-second jump, so a null here shows that the back press and
        // teardown left no start pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void skipCardJumpsAtOnce() {
        qdjm q = Robolectric.buildActivity(qdjm.class).setup().get();
        q.findViewById(R.id.tg).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
        // The click's intent was consumed above; after six more seconds a null means the timer did
        // not start MainActivity a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(q).getNextStartedActivity());
    }

    @Test
    public void launchImageOpensTheLinkFromTheStandIn() {
        StandIn.waitForServer();
        qdjm q = Robolectric.buildActivity(qdjm.class).setup().get();
        // Clicking launch before it has a listener would start nothing, so the test waits for one
        // before clicking.
        StandIn.await(() -> q.findViewById(R.id.launch).hasOnClickListeners());
        q.findViewById(R.id.launch).performClick();
        Intent view = shadowOf(q).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://forum.example/ggxy/notice.html", view.getDataString());
    }
}
