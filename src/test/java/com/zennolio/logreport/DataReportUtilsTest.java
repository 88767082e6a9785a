/*
 * Drives the report facade against a local game server and checks what reaches it. The checks
 * cover trace posts with click ids, heartbeat posts, and attribution rule and success posts. They
 * also cover the "event" lines the attribution logger writes under the TeaLog tag. setUp clears
 * shared state and then sets the global context and app id 1860 on XxBaseInfo before any report
 * call. Uploads run off the test thread, so most checks poll with await. Tests that expect silence
 * sleep for a fixed time and then assert that nothing arrived.
 */
package com.zennolio.logreport;

import static com.zennolio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;

import com.zennolio.TestSupport;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.reportbus.ReportBus;

import gameserver.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DataReportUtilsTest {
    /**
     * Endpoint paths as the server records them. ruleWithoutReportSendsNothing expects a RULE post
     * with no SUCCESS post when nothing is to be reported.
     */
    private static final String RULE = "api/tt/rule";
    private static final String SUCCESS = "api/tt/success";
    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the server and activity are built. firstStartReports9AndLaterStarts10
        // calls it again between two inits, and the second init then reports 10, so whatever marks
        // the first start outlives the reset.
        TestSupport.reset();
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The global context and app id must be set before initLogReport. The trace post's appid
        // field is checked against 1860.
        XxBaseInfo.gContext = activity;
        XxBaseInfo.gAppId = "1860";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the LoginReturn by parsing JSON, and fcm lands in sm_s.login. For example,
     * login("77", "player", 1) later yields a heartbeat with user_id 77 and fcm 1. uid and uname
     * are spliced in unescaped, so they must not contain quotes.
     */
    private static LoginReturn login(String uid, String uname, int fcm) {
        return JsonUtils.fromJson("{\"ret\":1,\"uid\":\"" + uid + "\",\"uname\":\"" + uname + "\",\"token\":\"t\",\"sm_s\":{\"login\":" + fcm + "}}", LoginReturn.class);
    }

    /**
     * Reads the click_id of the first event in the data array of the zero-based post-th trace
     * post, so clickId(1) is the second post's id.
     */
    private String clickId(int post) throws Exception {
        return new JSONArray(server.received("api/event/trace").get(post).get("data")).getJSONObject(0).getString("click_id");
    }

    /**
     * Keeps only TeaLog messages that start with "event", which drops the init and resume/pause
     * lines. Indices therefore count attribution events in the order they were logged.
     */
    private List<String> appLogEvents() {
        return ShadowLog.getLogsForTag("TeaLog").stream().map(l -> l.msg).filter(m -> m.startsWith("event"))
                .collect(Collectors.toList());
    }

    @Test
    public void firstStartReports9AndLaterStarts10() throws Exception {
        // The first init on a fresh install posts click id 9 with appid, sdk_version_code 339 and
        // a non-empty uuid.
        DataReportUtils.getDefault().initLogReport(activity);
        await("event 9", () -> server.received("api/event/trace").size() == 1);
        assertEquals("9", clickId(0));
        Map<String, String> post = server.received("api/event/trace").get(0);
        assertEquals("1860", post.get("appid"));
        assertEquals("339", post.get("sdk_version_code"));
        assertFalse(post.get("uuid").isEmpty());

        // After the reset only the global context has to be restored before the second init.
        TestSupport.reset();
        XxBaseInfo.gContext = activity;
        DataReportUtils.getDefault().initLogReport(activity);
        await("event 10", () -> server.received("api/event/trace").size() == 2);
        assertEquals("10", clickId(1));
    }

    @Test
    public void loginStartsHeartbeatWhenSessionIsOnAndAntiAddictionDialogShows() throws Exception {
        DataReportUtils.getDefault().initLogReport(activity);
        // SDK_SESSION_SWITCH false with SDK_SESSION_TIME 30000 lets the heartbeat run. The heart
        // post carries hSec "30", which is 30000 ms counted in seconds.
        DataReportUtils.getDefault().onReport("SDK_SESSION_SWITCH", new JSONObject().put("SDK_SESSION_TIME", 30000).put("SDK_SESSION_SWITCH", false));
        DataReportUtils.getDefault().onLoginReport(login("77", "player", 1));

        await("heartbeat", () -> server.received("api/event/heart").size() == 1);
        Map<String, String> heart = server.received("api/event/heart").get(0);
        assertEquals("77", heart.get("user_id"));
        assertEquals("1", heart.get("fcm"));
        assertEquals("30", heart.get("hSec"));
        // fcm 1 also brings up a dialog on the activity, and the test waits for it to be showing.
        await("anti-addiction dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Logout removes user_id from the bus's game params. The test polls because the removal is
        // asynchronous.
        DataReportUtils.getDefault().onLogoutResult();
        await("user cleared", () -> ReportBus.getGameParam().getGameParams().get("user_id") == null);
    }

    @Test
    public void sessionTimeUnder30SecondsKeepsHeartbeatOff() throws Exception {
        DataReportUtils.getDefault().initLogReport(activity);
        // A session time of 20000 is under 30 seconds, so no heartbeat starts. The null login
        // before the real one must not throw. The fixed sleep gives a heartbeat time to arrive
        // before the test asserts that none did.
        DataReportUtils.getDefault().onReport("SDK_SESSION_SWITCH", new JSONObject().put("SDK_SESSION_TIME", 20000).put("SDK_SESSION_SWITCH", false));
        DataReportUtils.getDefault().onLoginReport(null);
        DataReportUtils.getDefault().onLoginReport(login("77", "player", 1));
        Thread.sleep(500);
        assertTrue(server.received("api/event/heart").isEmpty());
    }

    @Test
    public void attributionReportsLoginRoleLevelAndPayWhenTheRuleSaysSo() throws Exception {
        DataReportUtils.getDefault().initLogReport(activity);
        // The session object is set globally as well as passed to onLoginReport.
        XxBaseInfo.gSessionObj = login("77", "player", 1);
        DataReportUtils.getDefault().onLoginReport(XxBaseInfo.gSessionObj);
        // The first login goes to the success endpoint with type 1. The filtered TeaLog list then
        // holds two events, and the second is log_in.
        await("first login counted as register", () -> server.received(SUCCESS).size() == 1);
        assertEquals("1", server.received(SUCCESS).get(0).get("type"));
        await("login event", () -> appLogEvents().size() == 2);
        assertTrue(appLogEvents().get(1).startsWith("event log_in"));

        // Data type 2 produces a create_gamerole event.
        DataReportUtils.getDefault().onSubmitExtendDataReport(new XXUserExtraData(2, "s1", "S1", "77", "r1", "hero", "1",
                "0", "", "", "", "", "", "", ""));
        await("role created", () -> appLogEvents().size() == 3);
        assertTrue(appLogEvents().get(2).startsWith("event create_gamerole"));

        // Data type 4 with level "12" produces a success post whose ext is {"role_level":12}, with
        // the level written as a number. It also produces the line "event update_level level=12".
        DataReportUtils.getDefault().onSubmitExtendDataReport(new XXUserExtraData(4, "s1", "S1", "77", "r1", "hero", "12",
                "0", "", "", "", "", "", "", ""));
        await("level up", () -> server.received(SUCCESS).size() == 2);
        assertEquals("{\"role_level\":12}", server.received(SUCCESS).get(1).get("ext"));
        assertEquals("event update_level level=12", appLogEvents().get(3));

        // A pay of 6 makes the third success post, which carries the order id in ext, and a TeaLog
        // event with currency_amount=6. RULE index 3 is the fourth rule request, after the login,
        // role and level requests, and it has type 5.
        XXPayParams pay = new XXPayParams();
        pay.setProductName("钻石");
        pay.setProductId("p6");
        pay.setPrice(6f);
        pay.setOrderID("o-1");
        DataReportUtils.getDefault().onPayReport(pay, false);
        await("purchase", () -> server.received(SUCCESS).size() == 3);
        assertEquals("5", server.received(RULE).get(3).get("type"));
        assertTrue(appLogEvents().get(appLogEvents().size() - 1).contains("currency_amount=6"));
        assertTrue(server.received(SUCCESS).get(2).get("ext").contains("\"order_id\":\"o-1\""));
    }

    @Test
    public void ruleWithoutReportSendsNothing() throws Exception {
        // The rule is still asked once. After a wait and a drained main looper there is still
        // neither a success post nor any event.
        DataReportUtils.getDefault().initLogReport(activity);
        XXPayParams pay = new XXPayParams();
        pay.setPrice(6f);
        DataReportUtils.getDefault().onPayReport(pay, false);
        await("rule asked", () -> server.received(RULE).size() == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received(SUCCESS).isEmpty());
        assertTrue(appLogEvents().isEmpty());
    }

    @Test
    public void withoutJrttAppIdAttributionIsOff() throws Exception {
        // A fresh LogReportSDK whose context reports another package name keeps attribution off.
        // Login then asks no rule, and no TeaLog line is written at all, not even the init line.
        LogReportSDK sdk = new LogReportSDK();
        sdk.initLogReport(new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                return "com.other.app";
            }
        });
        sdk.onLoginReport(login("77", "player", 1));
        Thread.sleep(300);
        assertTrue(server.received(RULE).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("TeaLog").isEmpty());
    }
}
