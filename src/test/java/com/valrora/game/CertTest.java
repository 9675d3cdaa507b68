/*
 * Drives the grrz certification screen reached from the me page's R.id.rzh row. Each test types a
 * name, taps the third child of the name field's parent and checks the toast that follows. One
 * test submits twice in a row while online; the other submits once with the default ProxySelector
 * replaced.
 */
package com.valrora.game;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ProxySelector;

/** Certification request (grrz), opened from the me page of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CertTest {

    @Test
    public void requestIsSentAndRecorded() {
        grrz a = Robolectric.buildActivity(grrz.class, FrameTest.openFromMePage("t7bob", "bob123", R.id.rzh)).setup().get();
        EditText name = a.findViewById(R.id.rzmz);
        name.setText("官方认证");
        ((ViewGroup) name.getParent()).getChildAt(2).performClick();    // 确定申请 (android:onClick qdsq)
        StandIn.await(() -> "申请已提交，请等待审核".equals(StandIn.toast()));
        ((ViewGroup) name.getParent()).getChildAt(2).performClick();
        StandIn.await(() -> "你已提交过认证申请，请等待审核".equals(StandIn.toast()));
    }

    @Test
    public void offlineRequestSaysTheServerWasNotReached() {
        grrz a = Robolectric.buildActivity(grrz.class, FrameTest.openFromMePage("t7bob", "bob123", R.id.rzh)).setup().get();
        EditText name = a.findViewById(R.id.rzmz);
        name.setText("官方认证");
        // The current selector is kept so the finally block can put it back for later tests, even
        // when the await fails.
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(StandIn.OFFLINE);
        try {
            ((ViewGroup) name.getParent()).getChildAt(2).performClick();
            StandIn.await(() -> "服务器连接失败，请检查网络是否链接成功".equals(StandIn.toast()));
        } finally {
            ProxySelector.setDefault(online);
        }
    }
}
