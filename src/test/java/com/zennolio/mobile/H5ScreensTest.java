/*
 * Exercises the H5 game screen, its JavaScript bridge and its resource cache against a local game
 * server. startGame first finds the game view, which is either a cache-webview wrapper or a plain
 * WebView. It keeps the inner WebView in the webView field and fires page-load callbacks on it
 * before the later lifecycle steps. Bridge answers show up as the last loaded URL, in the form of
 * a javascript: call to the callback name that was passed in. tearDown destroys the float view
 * held by its singleton, so a view left showing does not reach the next test.
 */
package com.zennolio.mobile;

import static com.zennolio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tencent.bugly.crashreport.CrashReport;
import com.zennolio.TestSupport;
import com.zennolio.gamesdk.floatView.XxFloatView;
import com.zennolio.gamesdk.webview.js.WebJs;
import com.zennolio.mobile.activity.XinxinH5GameActivity;
import com.zennolio.mobile.webview.H5X5CacheWebview;
import com.zennolio.mobile.webview.WebViewCacheUtils;
import com.zennolio.mobile.webview.XxWebViewClient;
import com.zennolio.reportbus.async.db.DaoFactory;
import com.zennolio.reportbus.async.db.ReportDao;
import com.zennolio.reportbus.pojo.Report;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class H5ScreensTest {
    private GameServer server;
    private XinxinH5GameActivity game;
    private android.webkit.WebView webView;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer();
        // Fixes ANDROID_ID so getDeviceInfo reports the known uuid "a1b2c3d4".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void tearDown() {
        XxFloatView.getInstance().onDestroyFloatView();
        server.stop();
    }

    /**
     * Resolves the id from its resource name at run time, against the activity's own package.
     */
    private <T extends View> T view(android.app.Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** the game screen as the launcher opens it; its WebView loads pages as a device's would */
    private void startGame() throws Exception {
        ActivityController<XinxinH5GameActivity> controller = Robolectric.buildActivity(XinxinH5GameActivity.class).create();
        game = controller.get();
        View page = view(game, "xx_game_webview");
        // Unwraps the cache wrapper so shadowOf can reach loaded URLs and the JS interface. A
        // plain WebView is cast directly.
        webView = page instanceof H5X5CacheWebview ? (android.webkit.WebView) ((H5X5CacheWebview) page).getView() : (android.webkit.WebView) page;
        // Page-load callbacks are fired right after create, before start, postCreate, resume and
        // visible.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        controller.start().postCreate(null).resume().visible();
    }

    private String lastUrl() {
        // Every load replaces this value, including the javascript: calls the bridge makes back,
        // so only the latest result can be read.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private WebJs js() {
        // The bridge is looked up under the name xinAnd.
        return (WebJs) shadowOf(webView).getJavascriptInterface("xinAnd");
    }

    @Test
    public void x5GameScreenLogsInLoadsGameAndReloadsAfterSwitchUser() throws Exception {
        // The game URL must carry appid 1860 and uname xx. The ready page must be hidden, the
        // crash reporter's userId must match the SDK user, and the float view must be showing.
        startGame();
        await("page shown", () -> view(game, "xx_game_webview").getVisibility() == View.VISIBLE);
        assertTrue(lastUrl().startsWith(server.url() + "game/index.html?appid=1860&uname=xx"));
        assertEquals(View.GONE, view(game, "xx_homepage_readypage").getVisibility());
        assertEquals(com.zennolio.game.sdk.XXSDK.getInstance().getUser().getUserID(), TestSupport.get(CrashReport.class, null, "userId"));
        assertTrue(XxFloatView.getInstance().isShowing());

        // switchUser blanks the page and shows the ready page at once, which is asserted without
        // waiting. It then logs in a second time and reloads the game.
        js().switchUser();
        assertEquals("about:blank", lastUrl());
        assertEquals(View.VISIBLE, view(game, "xx_homepage_readypage").getVisibility());
        await("login again", () -> server.received("api/user/login").size() == 2);
        await("game reloaded", () -> lastUrl().startsWith(server.url() + "game/"));
    }

    @Test
    public void failedLoginToastsAndTapOnReadyPageRetries() throws Exception {
        TestSupport.setMeta("H5GAME_ISX5ANDCACHEWEBVIEW", false);
        int port = Integer.parseInt(server.url().split(":")[2].replace("/", ""));
        server.stop();
        startGame();
        assertFalse(view(game, "xx_game_webview") instanceof H5X5CacheWebview);
        await("toast", () -> "登录失败，请点击再次登陆".equals(ShadowToast.getTextOfLatestToast()));

        // With the server back, a tap on the ready page retries login. The game view then shows,
        // the ready page hides and the index page loads.
        server = GameServer.start(port);
        FrameLayout ready = view(game, "xx_homepage_readypage");
        ready.performClick();
        await("game loaded", () -> webView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ready.getVisibility());
        assertTrue(lastUrl().startsWith(server.url() + "game/index.html?"));
    }

    @Test
    public void backKeyOpensExitDialogAndContinueIsReported() throws Exception {
        startGame();
        await("logged in", () -> XxFloatView.getInstance().isShowing());
        // The back key opens a fragment tagged exitdialog. The looper is idled so the fragment is
        // committed before the lookup.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button must leave the activity running and lead to three interval
        // rows in the report database.
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("exitdialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReportDao dao = DaoFactory.getDao(game, ReportDao.class);
        await("interval reports", () -> dao.selectWithArgs(new String[]{"0", "100"}).size() == 3);
        // Click ids are sorted so the check does not depend on the order rows come back in.
        List<String> ids = dao.selectWithArgs(new String[]{"0", "100"}).stream().map(Report::getClickId).sorted().collect(Collectors.toList());
        assertEquals("[630, 640, 650]", ids.toString());
        assertFalse(game.isFinishing());

        // Switching the qualifiers to landscape and calling onConfigurationChanged directly must
        // swap the ready page background to the h5background_land drawable.
        RuntimeEnvironment.setQualifiers("+land");
        game.onConfigurationChanged(game.getResources().getConfiguration());
        assertEquals(game.getResources().getIdentifier("h5background_land", "drawable", game.getPackageName()),
                shadowOf(view(game, "xx_homepage_readypage").getBackground()).getCreatedFromResId());
    }

    @Test
    public void jsBridgeAnswersThroughCallbacksAndReachesTheSdk() throws Exception {
        startGame();
        await("logged in", () -> XxFloatView.getInstance().isShowing());
        // getLoginToken answers with javascript:onToken('...') containing the SDK user's token.
        js().getLoginToken("onToken");
        await("token", () -> lastUrl().startsWith("javascript:onToken('"));
        assertTrue(lastUrl().contains(com.zennolio.game.sdk.XXSDK.getInstance().getUser().getToken()));
        // onLauncherCreate runs before getDeviceInfo. The uuid comes from the ANDROID_ID set in
        // setUp. With gOAId emptied, the oaid field is present as an empty string.
        com.zennolio.gamesdk.XxAPI.getInstance().onLauncherCreate(game);
        js().getDeviceInfo("onDevice");
        await("device info", () -> lastUrl().startsWith("javascript:onDevice('{"));
        assertTrue(lastUrl().contains("\"uuid\":\"a1b2c3d4\""));
        com.zennolio.gamesdk.net.status.XxBaseInfo.gOAId = "";
        js().getDeviceInfo("onNoOaid");
        await("device info without an oaid", () -> lastUrl().startsWith("javascript:onNoOaid('{"));
        assertTrue(lastUrl().contains("\"oaid\":\"\""));

        // An empty pay string shows its toast at once, with no wait. A full pay JSON posts an
        // order whose extension is the ext value "cp-9", and then a failure toast is awaited.
        js().pay("");
        assertEquals("支付参数有误，请重新下单", ShadowToast.getTextOfLatestToast());
        js().pay("{\"srvri\":\"1\",\"srvrN\":\"S1\",\"ext\":\"cp-9\",\"prdti\":\"p6\",\"prdtN\":\"钻石\",\"prdtD\":\"60钻\",\"rli\":\"r1\",\"rlN\":\"hero\",\"oiM\":\"6\"}");
        await("pay toast", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cp-9", server.received("api/pay/order").get(0).get("extension"));

        // reportUserInfo with dataType 4 reaches attribution as a rule request of type 4.
        js().reportUserInfo("{\"dataType\":\"4\",\"roleLevel\":\"9\"}");
        await("level up", () -> server.received("api/tt/rule").stream().anyMatch(p -> "4".equals(p.get("type"))));

        // forceVerify opens an input dialog whose EditText sits two ViewGroup levels under
        // android.R.id.custom. Confirming a phone number answers the callback with 'phone:1'.
        js().forceVerify("phone", "onVerify");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) input.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText("13812345678");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("verify callback", () -> "javascript:onVerify('phone:1')".equals(lastUrl()));
    }

    @Test
    public void cacheServesAssetsFirstAndKeepsServerResources() throws Exception {
        // The cache must be initialised before the client can serve from assets. Until the asset
        // listing is ready, shouldInterceptRequest returns null, hence the poll.
        WebViewCacheUtils.init(RuntimeEnvironment.getApplication());
        List<String> finished = new java.util.ArrayList<>();
        XxWebViewClient client = new XxWebViewClient(() -> finished.add("done"), RuntimeEnvironment.getApplication());
        android.webkit.WebView view = new android.webkit.WebView(RuntimeEnvironment.getApplication());
        await("assets listed", () -> client.shouldInterceptRequest(view, server.url() + "game/version.json") != null);
        // version.json is served from bundled assets with version 1.4.2 and is never requested
        // from the server.
        WebResourceResponse asset = client.shouldInterceptRequest(view, server.url() + "game/version.json");
        assertEquals("{\"version\":\"1.4.2\"}", new BufferedReader(new InputStreamReader(asset.getData())).readLine());
        assertTrue(server.received("game/version.json").isEmpty());

        // Both requests for hero.png return image/png with a body naming the file. The server sees
        // only one of them, because the second comes from the disk cache.
        for (int i = 0; i < 2; i++) {
            WebResourceResponse image = client.shouldInterceptRequest(view, server.url() + "game/hero.png");
            assertEquals("image/png", image.getMimeType());
            assertTrue(new BufferedReader(new InputStreamReader(image.getData())).readLine().contains("hero.png"));
        }
        assertEquals("second load from the disk cache", 1, server.received("game/hero.png").size());
        // Requests for .js files are not intercepted, so the null result leaves fetching to the
        // WebView.
        assertNull("js is not cached", client.shouldInterceptRequest(view, server.url() + "game/main.js"));

        // The finished callback runs once across two page finishes, one for about:blank and one
        // for the game page.
        view.loadUrl("about:blank");
        client.onPageFinished(view, "about:blank");
        view.loadUrl(server.url() + "game/index.html");
        client.onPageFinished(view, server.url() + "game/index.html");
        assertEquals(1, finished.size());
    }
}
