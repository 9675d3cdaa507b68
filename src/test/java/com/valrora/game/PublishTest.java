/*
 * Tests publishing a thread in fabiao, which is opened from the board screen bkqd after logging in
 * as t4bob. chooseBoard runs the board picker xzbk as a real for-result round trip and hands its
 * result code and intent back to fabiao. pickImage answers the image picker with a temporary PNG
 * file and waits for the thumbnail. The main test publishes with two images and an emoji, then
 * checks the stored thread on the server; other tests cover composing keyboard input and
 * publishing without a board.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /** A 1×1 PNG, as a picked image. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Logs in as t4bob and opens fabiao as the board screen's new-thread button does. */
    private static fabiao openPublish() {
        // The board is opened before logging in, and the new-thread intent is then taken from
        // bkqd's recorded starts.
        bkqd board = BoardTest.openBoard();
        StandIn.login("t4bob", "bob123");
        board.onImageClicked(null);
        return Robolectric.buildActivity(fabiao.class, shadowOf(board).getNextStartedActivity()).setup().get();
    }

    /** Taps the board row: opens xzbk for result, taps 游戏攻略 there and hands its result back. */
    private static Activity chooseBoard(fabiao f) {
        f.findViewById(R.id.xzbk).performClick();
        // The recorded request keeps its intent, which receiveResult needs in order to route the
        // answer to fabiao's result handling.
        ShadowActivity.IntentForResult asked = shadowOf(f).getNextStartedActivityForResult();
        xzbk choose = Robolectric.buildActivity(xzbk.class, asked.intent).setup().get();
        LinearLayout list = choose.findViewById(R.id.bklba);
        StandIn.await(() -> BoardTest.find(list, "游戏攻略") != null);
        BoardTest.tapRow(list, BoardTest.find(list, "游戏攻略"));
        // Robolectric does not pass results between activities by itself, so without this call
        // fabiao never sees the chosen board.
        shadowOf(f).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        return choose;
    }

    /** Taps the add-image tile and answers the picker with a PNG file; waits for its thumbnail. */
    private static void pickImage(fabiao f, int count) throws Exception {
        File png = File.createTempFile("t4pick", ".png");
        Files.write(png.toPath(), PNG);
        // The add-image handler must ask with ACTION_PICK; the reply carries a file URI to the
        // temp PNG.
        f.oAvatarClicked(null);
        ShadowActivity.IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(f).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        LinearLayout thumbs = f.findViewById(R.id.tpbj);
        // The wait needs both the count-th thumbnail and its shanchu view VISIBLE, not just the
        // tile being added.
        StandIn.await(() -> thumbs.getChildCount() == count
                && thumbs.getChildAt(count - 1).findViewById(R.id.shanchu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void chooseBoardReturnsItsIdAndName() {
        fabiao f = openPublish();
        Activity choose = chooseBoard(f);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // 游戏攻略 comes back with id "5", and fabiao writes its name into dqbk.
        assertEquals("5", shadowOf(choose).getResultIntent().getStringExtra("id"));
        assertEquals("当前板块: 游戏攻略", ((TextView) f.findViewById(R.id.dqbk)).getText().toString());
    }

    @Test
    public void threadWithTwoImagesAndAnEmojiWaitsForReview() throws Exception {
        fabiao f = openPublish();
        chooseBoard(f);
        pickImage(f, 1);
        // The first upload's toast is checked before the second pick can replace it.
        assertEquals("上传成功", StandIn.toast());
        pickImage(f, 2);
        ((EditText) f.findViewById(R.id.ftbt)).setText("t4两张图");
        ((EditText) f.findViewById(R.id.ftnr)).setText("两张图的内容");
        // The body takes focus so the emoji tapped next goes into ftnr rather than the title.
        f.findViewById(R.id.ftnr).requestFocus();
        f.findViewById(R.id.biaoqing).performClick();
        // biaoqing opens the bycba panel, and weixiao can then be tapped from it.
        assertEquals(View.VISIBLE, f.findViewById(R.id.bycba).getVisibility());
        f.findViewById(R.id.weixiao).performClick();
        f.findViewById(R.id.fbtz).performClick();
        // A successful publish finishes fabiao, which is what ends the wait.
        StandIn.await(f::isFinishing);
        assertEquals("发表成功，请等待审核", StandIn.toast());

        JSONArray mine = new JSONObject(StandIn.call("https://forum.example/api/user.html", null,
                "user=t4bob&type=thread")).getJSONObject("data").getJSONArray("thread_data");
        JSONObject thread = null;
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("title").equals("t4两张图")) {
                thread = mine.getJSONObject(i);
            }
        }
        assertEquals(1, thread.getInt("shenhe")); // waiting for review
        // The emoji is kept in the summary as its text code [微笑].
        assertTrue(thread.getString("summary").contains("[微笑]"));
        // img is a comma-separated list with one URL for each uploaded image.
        String[] images = thread.getString("img").split(",");
        assertEquals(2, images.length);
        // Fetching the second image URL returns content that starts with the expected marker,
        // showing that the upload was stored.
        assertTrue(StandIn.call(images[1], null, null).startsWith("\uFFFDPNG"));
    }

    @Test
    public void typingThroughAComposingKeyboardKeepsTheComposingText() {
        fabiao f = openPublish();
        EditText body = f.findViewById(R.id.ftnr);
        body.requestFocus();
        InputConnection ic = body.onCreateInputConnection(new EditorInfo());
        // [微笑] is 4 characters long, so the composing text "nih" spans 4 to 7; committing 你好 then
        // replaces it, giving 6 characters with the cursor at 6.
        ic.commitText("[微笑]", 1);
        ic.setComposingText("ni", 1);
        ic.setComposingText("nih", 1);
        assertEquals(4, BaseInputConnection.getComposingSpanStart(body.getText()));
        assertEquals(7, BaseInputConnection.getComposingSpanEnd(body.getText()));
        ic.commitText("你好", 1);
        assertEquals("[微笑]你好", body.getText().toString());
        assertEquals(6, body.getSelectionEnd());
        // The ImageSpan over the first four characters survives the composition.
        assertEquals(1, body.getText().getSpans(0, 4, ImageSpan.class).length);
    }

    @Test
    public void publishWithoutABoardIsRefused() {
        fabiao f = openPublish();
        ((EditText) f.findViewById(R.id.ftbt)).setText("t4没选板块");
        ((EditText) f.findViewById(R.id.ftnr)).setText("内容");
        f.findViewById(R.id.fbtz).performClick();
        StandIn.await(() -> StandIn.toast() != null);
        assertEquals("请选择板块", StandIn.toast());
        // The refusal leaves fabiao open after its 请选择板块 toast.
        assertFalse(f.isFinishing());
    }
}
