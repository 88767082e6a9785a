/*
 * Drives the XxAPI game SDK under Robolectric against a GameServer on a free port. Each test
 * resets static state, starts the server, builds a plain Activity, sets app info and waits for
 * init before acting. The XxSDKCallBack records every outcome as a short string, so a test can
 * assert on the latest entry or await one that arrives from another thread. GameServer.received
 * returns what each endpoint was sent, so tests can check request fields such as appid, money and
 * ext. Dialog input goes through answer, and float-ball gestures go through touch.
 */
package com.zennolio.gamesdk;

import static com.zennolio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zennolio.TestSupport;
import com.zennolio.game.sdk.XXConfig;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.callback.AuthenticationCallBack;
import com.zennolio.gamesdk.callback.BindPhoneCallBack;
import com.zennolio.gamesdk.floatView.FloatMenuOnClick;
import com.zennolio.gamesdk.floatView.FloatViewOntouch;
import com.zennolio.gamesdk.floatView.XxFloatView;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.reportbus.ReportBus;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class XxAPITest {
    private GameServer server;
    private Activity activity;
    /**
     * Callbacks may arrive on other threads while the test thread reads, hence a copy-on-write
     * list. Entries look like "login true" or "pay 11".
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    private final XxSDKCallBack callBack = new XxSDKCallBack() {
        public void onInitResult(int flag) {
            results.add("init " + flag);
        }

        public void onLoginResult(XxUser user, boolean success) {
            results.add("login " + success);
        }

        public void onLogoutResult(int code) {
            results.add("logout " + code);
        }

        public void onPayResult(int code) {
            results.add("pay " + code);
        }

        public void onExitResult(boolean isSuccess) {
            results.add("exit " + isSuccess);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Reset comes before the server and the activity are created, so no leftover singleton
        // from an earlier test holds onto them.
        TestSupport.reset();
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        XXConfig.setAppInfo(activity, "ui_gaoda");
        XxAPI.getInstance().initSDK(activity, null, callBack);
        // initSDK finishes asynchronously, and "init 1" is the flag the callback reports here once
        // it is ready.
        await("init", () -> results.contains("init 1"));
    }

    @After
    public void tearDown() {
        XxAPI.getInstance().onDestroy();
        server.stop();
    }

    private void login() throws Exception {
        XxAPI.getInstance().login(activity);
        // The label includes the results so far, so a timeout shows what the callback did report.
        await("login " + results, () -> results.contains("login true"));
    }

    private View ball() {
        // Resource ids are resolved by name through XxUtils.addRInfo, here the ball image inside
        // the float view.
        return XxFloatView.getInstance().getContentView().findViewById(XxUtils.addRInfo(activity, "id", "img_floatwindows"));
    }

    @Test
    public void loginSignsInReportsAndShowsFloatBallWithRedDot() throws Exception {
        login();
        XxUser user = XXSDK.getInstance().getUser();
        // The username is "xx" followed by the user ID, so ID 1001 would give "xx1001".
        assertEquals("xx" + user.getUserID(), user.getUsername());
        assertEquals(user.getToken(), XxBaseInfo.gSessionObj.getToken());
        // received lists each request sent to that endpoint as a field map, in arrival order.
        assertEquals("1860", server.received("api/user/login").get(0).get("appid"));
        // A first login produces two rule reports, register and login, and the first carries type
        // "1".
        await("register and login attribution", () -> server.received("api/tt/rule").size() == 2);
        assertEquals("1", server.received("api/tt/rule").get(0).get("type"));
        // A heartbeat is sent because the login response turns it on, and it carries the signed-in
        // user's ID.
        await("heartbeat switched on by the login config", () -> server.received("api/event/heart").size() == 1);
        assertEquals(user.getUserID(), server.received("api/event/heart").get(0).get("user_id"));
        assertTrue(XxFloatView.getInstance().isShowing());
        View redDot = XxFloatView.getInstance().getContentView().findViewById(XxUtils.addRInfo(activity, "id", "xinxin_red_dot_float"));
        assertEquals(View.VISIBLE, redDot.getVisibility());

        XxAPI.getInstance().logout(activity);
        // logout reports code 8 before returning, so the last entry is checked without waiting.
        assertEquals("logout 8", results.get(results.size() - 1));
        assertNull(XXSDK.getInstance().getUser());
        assertFalse(XxFloatView.getInstance().isShowing());
        // The report parameters lose user_id asynchronously, hence the wait.
        await("user cleared", () -> ReportBus.getGameParam().getGameParams().get("user_id") == null);

        results.clear();
        login();
        // Logging in again from the same ANDROID_ID returns the same account, and getIsNew of 0
        // marks it as an existing user.
        assertEquals("same device, same account", user.getUserID(), XXSDK.getInstance().getUser().getUserID());
        assertEquals(0, XxBaseInfo.gSessionObj.getIsNew());
    }

    @Test
    public void loginFailsWhenServerIsDown() throws Exception {
        // The server is stopped before login, so the login request fails and the callback reports
        // false.
        server.stop();
        XxAPI.getInstance().login(activity);
        await("failed login", () -> results.contains("login false"));
        assertNull(XXSDK.getInstance().getUser());
        assertFalse(XxFloatView.getInstance().isShowing());
    }

    @Test
    public void payCreatesUnpaidOrderAndExitAndRoleDataAreHandedOn() throws Exception {
        XXPayParams params = new XXPayParams();
        params.setProductName("钻石");
        params.setPrice(6f);
        XxAPI.getInstance().pay(activity, params);
        // Paying while signed out fails at once with code 11 and sends no order to the server.
        assertEquals("not signed in", "pay 11", results.get(results.size() - 1));
        assertTrue(server.received("api/pay/order").isEmpty());

        login();
        results.clear();
        XxAPI.getInstance().pay(activity, params);
        // After login the same code 11 arrives, but only after an order has been created on the
        // server and left unpaid.
        await("pay result", () -> results.contains("pay 11"));
        // The price 6f is sent as "6.0", the float's string form.
        assertEquals("6.0", server.received("api/pay/order").get(0).get("money"));
        assertTrue(params.getOrderID().startsWith("XX"));
        await("order reported", () -> server.received("api/tt/rule").size() == 3);
        // The third rule report carries the new order ID inside its ext field.
        assertTrue(server.received("api/tt/rule").get(2).get("ext").contains(params.getOrderID()));

        // With "4" as the first argument and role level "12" as the seventh, a level-up rule
        // report follows whose ext is {"role_level":12}.
        XxAPI.getInstance().submitData("4", "s1", "S1", "77", "r1", "hero", "12", "0", "", "", "", "", "", "", "");
        await("level up", () -> server.received("api/tt/rule").size() == 4);
        assertEquals("{\"role_level\":12}", server.received("api/tt/rule").get(3).get("ext"));

        XxAPI.getInstance().exit(activity);
        // exit reports true before returning.
        assertEquals("exit true", results.get(results.size() - 1));
    }

    /**
     * Fills the latest AlertDialog's form in order, one EditText per input. With no inputs the
     * negative button is pressed, otherwise the positive one.
     */
    private void answer(String... inputs) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // android.R.id.custom is the frame AlertDialog wraps around a view given with setView, and
        // its first child is the form.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        for (int i = 0; i < inputs.length; i++) ((EditText) form.getChildAt(i)).setText(inputs[i]);
        dialog.getButton(inputs.length == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void bindPhoneAndRealNameCheckTheirInput() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        BindPhoneCallBack phone = new BindPhoneCallBack() {
            public void bindPhoneSucc(int code, String msg) {
                answers.add("phone ok");
            }

            public void bindPhoneError(int code, String msg) {
                answers.add("phone error");
            }
        };
        AuthenticationCallBack realName = new AuthenticationCallBack() {
            public void realNameAuthenticatSucc(int code, String msg) {
                answers.add("realname ok");
            }

            public void realNameAuthenticatError(int code, String msg) {
                answers.add("realname error");
            }
        };
        XxAPI.getInstance().bindPhone(activity, phone);
        // While signed out, bindPhone reports an error before any input is given.
        assertEquals("not signed in", "phone error", answers.get(0));

        login();
        XxAPI.getInstance().bindPhone(activity, phone);
        // A 7-digit number is rejected, and the 11-digit one below is accepted.
        answer("1381234");
        await("bad phone", () -> answers.size() == 2);
        XxAPI.getInstance().bindPhone(activity, phone);
        answer("13812345678");
        await("phone bound", () -> answers.size() == 3);
        XxAPI.getInstance().forceVerify(activity, realName);
        // Cancelling the real-name dialog counts as a real-name error.
        answer();
        XxAPI.getInstance().forceVerify(activity, realName);
        answer("张三", "11010519491231002X");
        await("real name", () -> answers.size() == 5);
        // Checks the whole sequence of outcomes at once, so the order matters as well as the
        // count.
        assertEquals("[phone error, phone error, phone ok, realname error, realname ok]", answers.toString());

        XxAPI.getInstance().login(activity);
        await("second login", () -> results.stream().filter("login true"::equals).count() == 2);
        // After the real-name check passes, the next login's sm_s login flag is 0.
        assertEquals("real name ends anti-addiction", 0, XxBaseInfo.gSessionObj.getSm_s().getLogin());
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and coordinates are relative to the view that
        // receives the event.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void floatBallShrinksSnapsToSideAndOpensMenu() throws Exception {
        login();
        int normal = XxUtils.addRInfo(activity, "drawable", "xinxin_toolbar_normalbtn");
        int small = XxUtils.addRInfo(activity, "drawable", "xinxin_toolbar_normalbtn_left");
        assertEquals(normal, shadowOf(ball().getBackground()).getCreatedFromResId());
        // Sleeps past the time the ball stays full size, after which it is expected to switch to
        // the small left-edge drawable.
        Thread.sleep(3300);
        await("small ball", () -> shadowOf(ball().getBackground()).getCreatedFromResId() == small);

        touch(ball(), MotionEvent.ACTION_DOWN, 10, 10);
        // ACTION_DOWN brings the full-size drawable back.
        await("touch restores the ball", () -> shadowOf(ball().getBackground()).getCreatedFromResId() == normal);
        touch(ball(), MotionEvent.ACTION_MOVE, 400, 300);
        touch(ball(), MotionEvent.ACTION_UP, 400, 300);
        int width = XxFloatView.getInstance().getContentView().getWidth();
        // After being dropped at x 400, the ball is expected at the right edge, its x being screen
        // width minus the float view's width.
        assertEquals("snapped right", XxUtils.getScreenWidth(activity) - width, FloatViewOntouch.getInstance().mScreenX);
        assertEquals(290, FloatViewOntouch.getInstance().mScreenY);

        ball().performClick();
        // The menu is a private field of the float view's click handler, reached by reflection in
        // two steps.
        PopupWindow menu = (PopupWindow) TestSupport.get(FloatMenuOnClick.class,
                TestSupport.get(XxFloatView.class, XxFloatView.getInstance(), "mFloatViewOnClick"), "mMenu");
        assertTrue(menu.isShowing());
        // Opening the menu hides the red dot.
        assertEquals(View.GONE, XxFloatView.getInstance().getContentView()
                .findViewById(XxUtils.addRInfo(activity, "id", "xinxin_red_dot_float")).getVisibility());
        // Clicking the menu's content view closes the menu and switches account, which logs out
        // with code 8.
        menu.getContentView().performClick();
        assertFalse(menu.isShowing());
        assertEquals("switch account logs out", "logout 8", results.get(results.size() - 1));
    }
}
