/*
 * Tests the report bus directly. init wires a driver from BusDriver.Builder with trace and heart
 * URLs on a local server, plus a game-param supplier holding appid, app_key and uuid. Events from
 * onBus or onIntervalBus are stored as rows in the report database and posted as a data array, and
 * the row is deleted once posted. A failed or offline post keeps its row for a later batch. onLine
 * starts heartbeats and offLine ends them. Work runs on the bus's own thread, so the tests poll.
 */
package com.zennolio.reportbus;

import static com.zennolio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.zennolio.TestSupport;
import com.zennolio.reportbus.async.db.DaoFactory;
import com.zennolio.reportbus.async.db.ReportDao;
import com.zennolio.reportbus.async.observer.IReportObserver;
import com.zennolio.reportbus.util.UrlConfig;

import gameserver.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReportBusTest {
    private static final String TRACE = "api/event/trace";
    private static final String HEART = "api/event/heart";
    private GameServer server;
    private Application app;
    private ReportDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port.
        // failedUploadIsKeptAndPushedWithTheNextOverload reads the port back from the URL to
        // restart on it.
        server = GameServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init(BusDriver.Builder builder) {
        // URLs are set on the builder before build, and the game params are supplied after init.
        // The DAO is fetched for the same application, so rows() sees the bus's rows.
        ReportBus.init(app, builder.setUrlConfig(UrlConfig.createUriConfig(server.url() + TRACE, server.url() + HEART)).build());
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "1860");
        params.put("app_key", "secret");
        params.put("uuid", DeviceParam.getUUID());
        ReportBus.setGameParam(() -> params);
        dao = DaoFactory.getDao(app, ReportDao.class);
    }

    private int rows(String rightNow) {
        // Passes rightNow and "100" as query arguments. The first test sums the counts for "0" and
        // "1" to find the table empty.
        return dao.selectWithArgs(new String[]{rightNow, "100"}).size();
    }

    @Test
    public void onBusPostsSignedEventWithUserParamsAndDeletesRow() throws Exception {
        init(new BusDriver.Builder());
        // User id, oaid and extra params set before onBus become top-level fields of the trace
        // post, while app_key is left out. The event sits in data, and its JSON extra is kept as
        // the string additional_parameters.
        ReportBus.setUserUniqueId("77", "player");
        ReportBus.setOaid("oaid-1");
        ReportBus.setExtraParam("fcm", "1");
        ReportBus.onBus("9", new JSONObject().put("k", "v"));

        await("trace post", () -> server.received(TRACE).size() == 1);
        Map<String, String> post = server.received(TRACE).get(0);
        assertEquals("77", post.get("user_id"));
        assertEquals("oaid-1", post.get("oaid"));
        assertEquals("1", post.get("fcm"));
        assertNull("app_key is never posted", post.get("app_key"));
        JSONObject event = new JSONArray(post.get("data")).getJSONObject(0);
        assertEquals("9", event.getString("click_id"));
        assertEquals("{\"k\":\"v\"}", event.getString("additional_parameters"));
        await("row deleted", () -> rows("0") + rows("1") == 0);
    }

    @Test
    public void failedUploadIsKeptAndPushedWithTheNextOverload() throws Exception {
        // Takes the port from the third colon-separated piece of the URL; for example "8080/"
        // becomes 8080.
        int port = Integer.parseInt(server.url().split(":")[2].replace("/", ""));
        server.stop();
        // Memory cache is skipped and the overload number is 3. With the server down, event 9 is
        // kept as a row, and with no active network event 10 is kept too, giving two rows.
        // Interval event 630 makes three, so one post carries all three with 9 first.
        init(new BusDriver.Builder().skipMemoryCache(true).setOverloadNumbers(3));
        ReportBus.onBus("9");
        await("row kept for the push", () -> rows("0") == 1);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is removed only around the second event and then restored, so that row is
        // kept for being offline rather than for a failed post.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReportBus.onBus("10");
        await("row made offline kept for the push", () -> rows("0") == 2);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        server = GameServer.start(port);
        ReportBus.onIntervalBus("630");
        await("batch pushed", () -> server.received(TRACE).size() == 1);
        JSONArray data = new JSONArray(server.received(TRACE).get(0).get("data"));
        assertEquals(3, data.length());
        assertEquals("9", data.getJSONObject(0).getString("click_id"));
        await("rows deleted", () -> rows("0") == 0);
    }

    @Test
    public void intervalEventsWaitInMemoryThenGoOutAsOneBatch() throws Exception {
        // Memory cache time is 12000 ms and the overload number is 2. Two interval events stay in
        // memory, with no rows and no post, through 11 seconds of looper time. Two more seconds
        // pass the 12-second mark and both go out in one batch of 2. The sleeps let the worker
        // thread catch up around each looper advance.
        init(new BusDriver.Builder().setMemoryCacheTime(12_000).setOverloadNumbers(2));
        ReportBus.onIntervalBus("630");
        ReportBus.onIntervalBus("640");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Thread.sleep(300);
        assertEquals(0, rows("0"));
        assertTrue(server.received(TRACE).isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("batch pushed", () -> server.received(TRACE).size() == 1);
        assertEquals(2, new JSONArray(server.received(TRACE).get(0).get("data")).length());
    }

    @Test
    public void onLineSendsHeartbeatToObserversAndOffLineClearsUser() throws Exception {
        init(new BusDriver.Builder());
        List<String> hearts = new CopyOnWriteArrayList<>();
        ReportBus.addBusObserver(new IReportObserver() {
            @Override
            public void onHeartArrived(String data) {
                hearts.add(data);
            }

            @Override
            public void onDataArrived(String data) {
            }
        });
        // hToken is checked as the MD5 of uuid, the literal "null", the user id and sTime
        // concatenated, rebuilt from the posted fields. hSec 60 matches the default session time
        // of 60000 ms. Observers receive the heart answer with info.is_sm_pop set to 1.
        ReportBus.setUserUniqueId("77", "player");
        ReportBus.onLine();

        await("heartbeat", () -> hearts.size() == 1);
        Map<String, String> post = server.received(HEART).get(0);
        assertEquals(com.zennolio.reportbus.util.MilitaryBox.getMD5String(post.get("uuid") + "null" + "77" + post.get("sTime")), post.get("hToken"));
        assertEquals("60", post.get("hSec"));
        assertEquals(1, new JSONObject(hearts.get(0)).getJSONObject("info").getInt("is_sm_pop"));

        // After offLine, 61 seconds of looper time, more than one 60-second period, bring no
        // second heartbeat.
        ReportBus.offLine();
        await("user cleared", () -> ReportBus.getGameParam().getGameParams().get("user_id") == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(300);
        assertEquals("no heartbeat after offLine", 1, server.received(HEART).size());
    }

    @Test
    public void skippedSessionSendsNoHeartbeatAndShortSessionTimeIsIgnored() throws Exception {
        // The builder comes from a built driver's newBuilder with skipSession on. A session time
        // of 29000 is rejected and the default 60000 stays, while 30000 is accepted. onLine posts
        // nothing while sessions are skipped. After skipSession(false), the heartbeat comes once
        // 31 seconds pass the 30-second period.
        init(new BusDriver.Builder().setSkipSession(true).build().newBuilder());
        ReportBus.setSessionTime(29_000);
        assertEquals(60_000, Inspector.getInspector().getDriver().getSessionTime());
        ReportBus.setSessionTime(30_000);
        assertEquals(30_000, Inspector.getInspector().getDriver().getSessionTime());

        ReportBus.onLine();
        Thread.sleep(300);
        ReportBus.skipSession(false);
        assertTrue(server.received(HEART).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        await("next heartbeat once the session is on", () -> server.received(HEART).size() == 1);
    }

    @Test
    public void callsBeforeInitAreDroppedAndInitSignalsSuccessWithTheWorkerReady() throws Exception {
        // Before init, setGameParam is accepted, but onBus and offLine are dropped without error.
        // onSuccess runs inside init, since sent already has one entry when init returns. Its
        // event 10 is the only trace post.
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "1860");
        ReportBus.setGameParam(() -> params);
        ReportBus.onBus("9");
        ReportBus.offLine();

        List<String> sent = new CopyOnWriteArrayList<>();
        ReportBus.init(app, new BusDriver.Builder().setUrlConfig(UrlConfig.createUriConfig(server.url() + TRACE, server.url() + HEART)).build(),
                new ReportBus.InitCallback() {
                    @Override
                    public void onSuccess() {
                        ReportBus.onBus("10");
                        sent.add("10");
                    }

                    @Override
                    public void onMessage(String msg) {
                    }
                });
        assertEquals(1, sent.size());
        await("event sent on success", () -> server.received(TRACE).size() == 1);
        assertEquals("10", new JSONArray(server.received(TRACE).get(0).get("data")).getJSONObject(0).getString("click_id"));
    }

    @Test
    public void mdidObserverDerivesIdsFromAndroidId() {
        // With no ANDROID_ID set, the observer gets an empty oaid. Once one is set, oaid is 32
        // characters long and differs from vaid. aaid is ignored.
        String[] ids = new String[3];
        ReportBus.setMdidObserver(app, (oaid, vaid, aaid) -> {
            ids[0] = oaid;
            ids[1] = vaid;
        });
        assertEquals("", ids[0]);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ReportBus.setMdidObserver(app, (oaid, vaid, aaid) -> {
            ids[0] = oaid;
            ids[1] = vaid;
        });
        assertEquals(32, ids[0].length());
        assertFalse(ids[0].equals(ids[1]));
    }
}
