/*
 * Drives the medal screen grxz, opened from the me page. It loads the all-medals view, switches to
 * the second tab, takes one owned medal and opens its detail dialog, then checks that the dialog
 * repeats the medal's name and shows its description.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Medals (grxz), opened from the me page of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MedalTest {

    @Test
    public void allMedalsAndMyMedalsWithTheirDetail() {
        grxz a = Robolectric.buildActivity(grxz.class, FrameTest.openFromMePage("t7bob", "bob123", R.id.wdxz)).setup().get();
        FrameTest.cell(a.findViewById(R.id.txklb), 3, 4);
        ((View) a.findViewById(R.id.jhdj).getParent()).performClick();    // 我的勋章 tab (yytx)
        View mine = FrameTest.cell(a.findViewById(R.id.txyy), 1, 2);
        assertEquals("认证勋章", ((TextView) mine.findViewById(R.id.name)).getText().toString());
        mine.findViewById(R.id.tc).performClick();
        // Robolectric's ShadowDialog hands back the dialog that the tc click just showed, so the
        // detail is read from the dialog rather than the activity.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("认证勋章", ((TextView) d.findViewById(R.id.named)).getText().toString());
        assertEquals("通过论坛身份认证", ((TextView) d.findViewById(R.id.nra)).getText().toString());
    }
}
