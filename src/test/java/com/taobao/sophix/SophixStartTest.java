package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.core.SophixContext;
import com.taobao.sophix.util.EnhanceUtils;
import com.valrora.game.SophixStubApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SophixStartTest {
    // Robolectric starts the application the manifest names, as the device would.
    @Test
    public void startingTheAppSetsUpTheHotFixAndSophixAppGetsTheNoPatchAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        SophixManager manager = SophixManager.getInstance();

        assertTrue(app instanceof SophixStubApplication);
        assertSame(app, SophixContext.context);
        assertTrue(EnhanceUtils.isEnhanced());
        assertTrue(manager.isInitialized());
        // The listener this start handed over is the one told, so SophixApp.onCreate asked after it.
        assertNotNull(manager.getPatchLoadStatusStub());
        assertSame(manager.getPatchLoadStatusStub(), manager.getAnsweredListener());
        assertEquals(SophixManager.CODE_NO_NEW_PATCH, manager.getAnsweredCode());
    }
}
