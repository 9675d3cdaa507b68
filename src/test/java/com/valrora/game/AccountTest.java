/*
 * Drives the account screens through Robolectric as a user would: typing into EditTexts, clicking
 * views found by id or by their text, and following each started Intent with open, which builds
 * the next activity from it. StandIn helpers log in, wait for conditions, give the latest toast
 * and make raw HTTP calls, whose answers are checked once the UI is done, so each test confirms
 * both the screen and the stored result. Logged-in state lives in the LoginPref shared
 * preferences, read back through prefs.
 */
package com.valrora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Account: login (dljma), register (zhucel), settings (shezhi), in-app page (neizhi), bjzld, xgmm. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The user agreement page: the settings row syxy must load it in neizhi, and the in-app page
     * tests start neizhi with it as the url extra.
     */
    private static final String AGREEMENT = "https://content.example/ggxy/syxy.html";

    @Test
    public void loginFromMePageStoresLoginPrefAndOpensMain() {
        StandIn.waitForServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dljma login = open(main, R.id.dlh, dljma.class);
        type(login, R.id.et_username, "t3bob");
        type(login, R.id.et_password, "bob123");
        login.findViewById(R.id.btn_login).performClick();
        // The screen closes only after the login answer is handled, so the test waits for that
        // before reading the next intent and the preferences.
        StandIn.await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences p = prefs();
        assertEquals("t3bob", p.getString("username", null));
        assertNull(p.getString("password", null)); // no plain-text password kept
        assertTrue(p.getBoolean("isLoggedIn", false));
        // the stored Set-Cookie is the session: the messages tab knows the user by it
        assertTrue(StandIn.call("https://forum.example/api/user/", p.getString("cookie", null), null)
                .contains("\"user\":\"t3bob\""));
    }

    @Test
    public void loginWithEmptyPasswordSendsNothing() {
        // No server wait is needed: with the password empty, nothing is sent.
        dljma login = Robolectric.buildActivity(dljma.class).setup().get();
        type(login, R.id.et_username, "t3bob");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入用户或和密码", StandIn.toast());
        assertNull(ShadowDialog.getLatestDialog()); // no "正在登录" spinner: no request
    }

    @Test
    public void loginAnsweredErrorFalseShowsMsgAndStaysLoggedOut() {
        StandIn.waitForServer();
        dljma login = Robolectric.buildActivity(dljma.class).setup().get();
        type(login, R.id.et_username, "t3bob");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The error toast appears only once the answer has come back, so the wait is on the toast
        // rather than on the screen.
        StandIn.await(() -> StandIn.toast() != null);
        // In this API an answer with "error":false is a refusal; the loginAnswer checks below rely
        // on the same reading, where "error":true means the pair logs in.
        assertEquals("用户名或密码错误", StandIn.toast());
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("isLoggedIn", false));
    }

    @Test
    public void loginOpenedWhileLoggedInGoesStraightToMain() {
        StandIn.login("t3bob", "bob123");
        // Only create() is run, so the jump to MainActivity and the finish must both happen in
        // onCreate.
        dljma login = Robolectric.buildActivity(dljma.class).create().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithMailedCode() throws Exception {
        StandIn.waitForServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        zhucel reg = open(open(main, R.id.dlh, dljma.class), R.id.zc, zhucel.class);
        askCode(reg, "t3carol");
        // The code is read from the mail written for this address, so it matches whatever the
        // server generated for this request.
        type(reg, R.id.yzm, mailedCode("t3carol@forum.example"));
        type(reg, R.id.mm, "carol1");
        type(reg, R.id.mmcf, "carol1");
        clickText(reg, "注册");
        StandIn.await(reg::isFinishing);
        assertEquals("账号注册成功", StandIn.toast());
        // The new account logs in with the chosen password, so registration reached the server.
        assertTrue(loginAnswer("t3carol", "carol1").contains("\"error\":true"));
    }

    @Test
    public void registerWithWrongCodeKeepsScreenOpen() {
        StandIn.waitForServer();
        zhucel reg = Robolectric.buildActivity(zhucel.class).setup().get();
        askCode(reg, "t3dave");
        // Five digits can never equal a mailed code, which mailedCode reads as six digits.
        type(reg, R.id.yzm, "12345");
        type(reg, R.id.mm, "dave12");
        type(reg, R.id.mmcf, "dave12");
        clickText(reg, "注册");
        StandIn.await(() -> "验证码错误".equals(StandIn.toast()));
        assertFalse(reg.isFinishing());
        // The login still fails, so the rejected request created no account.
        assertTrue(loginAnswer("t3dave", "dave12").contains("\"error\":false"));
        clickText(reg, "已有账号，去登录");
        assertEquals(dljma.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsFromMePageShowsAccountAndLogsOut() {
        shezhi set = openSettings("t3bob", "bob123");
        // The email row shows the logged-in account's address.
        assertEquals("t3bob@forum.example", text(set, R.id.yxd));
        assertEquals(View.VISIBLE, set.findViewById(R.id.xgmmd).getVisibility());
        set.findViewById(R.id.bb).performClick();
        assertEquals("已是最新版本", StandIn.toast());
        // Logging out returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and clears every key in
        // LoginPref, not just isLoggedIn.
        set.findViewById(R.id.tcdl).performClick();
        Intent back = shadowOf(set).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(prefs().getAll().isEmpty());
        // opened again, logged out: the account rows are hidden
        shezhi again = Robolectric.buildActivity(shezhi.class, set.getIntent()).setup().get();
        for (int row : new int[] {R.id.tcdl, R.id.bjzl, R.id.xgmmd, R.id.yx}) {
            assertEquals(View.GONE, again.findViewById(row).getVisibility());
        }
    }

    @Test
    public void clearCacheReportsWhatEachClickCleared() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // 1536 bytes is 1.5 KB at 1024 bytes per KB, which the label and the toast show with one
        // decimal.
        Files.write(new File(cache, "a").toPath(), new byte[1536]);
        shezhi set = Robolectric.buildActivity(shezhi.class).setup().get();
        assertEquals("1.5KB", text(set, R.id.qlhc));
        set.findViewById(R.id.ql).performClick();
        assertEquals("已清除:1.5KB", StandIn.toast());
        assertEquals("0", text(set, R.id.qlhc));
        assertEquals(0, cache.list().length);
        // The second click reports only the 2048 bytes written since the first clear, shown as 2KB
        // with no decimal part.
        Files.write(new File(cache, "b").toPath(), new byte[2048]);
        set.findViewById(R.id.ql).performClick();
        assertEquals("已清除:2KB", StandIn.toast());
    }

    @Test
    public void agreementOpensInAppPage() {
        neizhi page = open(openSettings("t3bob", "bob123"), R.id.syxy, neizhi.class);
        WebView web = page.findViewById(R.id.webview);
        // Robolectric records the URL passed to the WebView; the server must answer that URL with
        // a page carrying the expected title.
        assertEquals(AGREEMENT, shadowOf(web).getLastLoadedUrl());
        assertTrue(StandIn.call(AGREEMENT, null, null).contains("<title>用户协议</title>"));
        // Robolectric's WebView fetches nothing; its title is what the header must show once loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, AGREEMENT);
        assertEquals(web.getTitle(), text(page, R.id.nrbt));
        clickText(page, "浏览器打开");
        // The browser button hands the same URL to an ACTION_VIEW intent.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AGREEMENT, browser.getDataString());
    }

    @Test
    public void inAppPageAsksBeforeOtherSchemesAndHandsDownloadsOn() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), neizhi.class).putExtra("url", AGREEMENT);
        neizhi page = Robolectric.buildActivity(neizhi.class, start).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // A non-http scheme is claimed by the page (true), but no activity starts until the user
        // confirms in the dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqapi://card/show"));
        assertNull(shadowOf(page).getNextStartedActivity());
        Dialog ask = ShadowDialog.getLatestDialog();
        // Clicking dk dismisses the dialog and only then starts the intent carrying the original
        // URI.
        ask.findViewById(R.id.dk).performClick();
        assertFalse(ask.isShowing());
        assertEquals("mqqapi://card/show", shadowOf(page).getNextStartedActivity().getDataString());
        // An ordinary https download shows the downloading toast and enqueues exactly one
        // DownloadManager request.
        shadowOf(web).getDownloadListener().onDownloadStart("https://content.example/img/avatar.png", "", "",
                "image/png", 100);
        assertEquals("正在下载中…", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(page.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void inAppPageTurnsDownAFileThePageMadeItself() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), neizhi.class).putExtra("url", AGREEMENT);
        neizhi page = Robolectric.buildActivity(neizhi.class, start).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // A blob: URL names data held inside the page, so it gets the cannot-download toast and no
        // request is enqueued.
        shadowOf(web).getDownloadListener().onDownloadStart("blob:https://content.example/4f2a9c1e", "", "",
                "text/plain", 12);
        assertEquals("无法下载此文件", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(page.getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void editProfileFromSettings() {
        bjzld edit = open(openSettings("t3ed", "ed123"), R.id.bjzl, bjzld.class);
        assertEquals("t3ed", text(edit, R.id.bjmz));
        type(edit, R.id.qmsr, "t3 的签名");
        ((RadioButton) edit.findViewById(R.id.nv)).setChecked(true);
        // Saving with nv checked is what the server later reports as sex 2.
        edit.findViewById(R.id.bcan).performClick();
        StandIn.await(edit::isFinishing);
        assertEquals("修改成功", StandIn.toast());
        // The profile is read back from the server by user name, so the signature and sex must
        // have been saved there, not only shown.
        String profile = StandIn.call("https://forum.example/api/user.html", null, "user=t3ed&type=thread&pageid=1");
        assertTrue(profile.contains("\"ps\":\"t3 的签名\""));
        assertTrue(profile.contains("\"sex\":2"));
    }

    @Test
    public void changePasswordFromSettings() {
        xgmm change = open(openSettings("t3pw", "pw123"), R.id.xgmmd, xgmm.class);
        type(change, R.id.jmm, "pw123");
        type(change, R.id.xmm1, "pw456");
        type(change, R.id.xmm2, "pw456");
        change.findViewById(R.id.bcan).performClick();
        StandIn.await(change::isFinishing);
        assertEquals("修改成功", StandIn.toast());
        // After the change the new password logs in and the old one is refused.
        assertTrue(loginAnswer("t3pw", "pw456").contains("\"error\":true"));
        assertTrue(loginAnswer("t3pw", "pw123").contains("\"error\":false"));
    }

    @Test
    public void changePasswordWithWrongOldOneChangesNothing() {
        StandIn.login("t3bob", "bob123");
        xgmm change = Robolectric.buildActivity(xgmm.class).setup().get();
        type(change, R.id.jmm, "nope");
        type(change, R.id.xmm1, "bob999");
        type(change, R.id.xmm2, "bob999");
        change.findViewById(R.id.bcan).performClick();
        StandIn.await(() -> StandIn.toast() != null);
        assertEquals("原密码错误", StandIn.toast());
        assertFalse(change.isFinishing());
        // The old password still logs in, so nothing was changed on the server.
        assertTrue(loginAnswer("t3bob", "bob123").contains("\"error\":true"));
    }

    /** Logs in, opens MainActivity, waits for the me page's profile and clicks its settings row. */
    private static shezhi openSettings(String user, String pass) {
        StandIn.login(user, pass);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.wdmz);
        // contentEquals compares the shown CharSequence by content; the wait ends once the me page
        // shows the logged-in name, that is, once its profile answer has been applied.
        StandIn.await(() -> user.contentEquals(name.getText()));
        return open(main, R.id.szh, shezhi.class);
    }

    /** Clicks the row and builds the activity it starts, with the intent it sent. */
    private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is read once; asserting its class here makes a wrong row fail at the click.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building with the sent intent passes its extras on to the new activity.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** zhucel: waits for the code row, fills name and address and asks for the code. */
    private static void askCode(zhucel reg, String user) {
        // The code row is not visible straight after setup, so filling waits until it is.
        StandIn.await(() -> reg.findViewById(R.id.yzmd).getVisibility() == View.VISIBLE);
        type(reg, R.id.mz, user);
        type(reg, R.id.yx, user + "@forum.example");
        clickText(reg, "获取验证码");
        // The toast confirms that the mail was sent, so mailedCode can then find it.
        StandIn.await(() -> "验证码已发送至邮箱".equals(StandIn.toast()));
    }

    /** The code in the newest mail the stand-in sent to the address (its mailbox folder, set by the build). */
    private static String mailedCode(String email) throws Exception {
        File[] mails = new File("target/mail", email).listFiles();
        // Files sort by path name, so the last entry is the newest mail only while mail file names
        // sort in the order they were written; an absent folder gives null and throws here.
        Arrays.sort(mails);
        // The first run of six digits in that mail is taken as the code.
        Matcher m = Pattern.compile("\\d{6}").matcher(Files.readString(mails[mails.length - 1].toPath()));
        assertTrue(m.find());
        return m.group();
    }

    /** Clicks the view showing the text, or its nearest parent taking clicks (android:onClick rows). */
    private static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // the first match in tree order that has a clickable ancestor is the one clicked.
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // The walk stops at the root, whose parent is not a View.
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.hasOnClickListeners()) {
                    p.performClick();
                    return;
                }
            }
        }
        fail("nothing to click showing " + text);
    }

    private static String loginAnswer(String user, String pass) {
        // Logs in through the server directly, bypassing the UI, and returns the raw answer;
        // values are not URL-encoded, which these ASCII names and passwords do not need.
        return StandIn.call("https://game-server.example/?Api/login", null, "user=" + user + "&pass=" + pass);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // The preference file holding the app's login state; tests read username, cookie and
        // isLoggedIn from it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
    }
}
