/*
 * Helpers shared by the Robolectric tests. reset clears static singletons by reflection and drops
 * queued report work. startServer and setMeta point the app at a GameServer on a free port through
 * application meta-data. declareDangerousPermissions registers two runtime permissions, and await
 * polls a condition while idling the main looper. get and set read or write any declared field,
 * static ones when the target is null, with access checks turned off. XxAPITest calls reset before
 * startServer and before building its activity.
 */
package com.zennolio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.gamesdk.floatView.FloatViewOntouch;
import com.zennolio.gamesdk.floatView.XxFloatView;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.logreport.DataReportUtils;
import com.zennolio.reportbus.Inspector;
import com.zennolio.reportbus.ReportBus;
import com.zennolio.reportbus.async.db.DaoFactory;
import com.zennolio.reportbus.util.BusObserver;

import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Robolectric keeps static state between tests: the singletons are reset here. */
public final class TestSupport {
    /**
     * Each non-final static field of the two X5 classes, mapped to the value it had at the first
     * reset.
     */
    private static final Map<Field, Object> X5_START = new java.util.HashMap<>();

    public static void reset() throws Exception {
        Inspector inspector = (Inspector) get(Inspector.class, null, "inspector");
        // The worker Handler's queued callbacks and messages are removed first, so report work
        // posted in one test cannot run in the next.
        if (inspector != null && inspector.getRoadWorker() != null) {
            Handler worker = (Handler) get(inspector.getRoadWorker().getClass(), inspector.getRoadWorker(), "worker");
            if (worker != null) worker.removeCallbacksAndMessages(null);
        }
        set(Inspector.class, null, "inspector", null);
        set(ReportBus.class, null, "gameParam", null);
        set(ReportBus.class, null, "busObserver", new BusObserver());
        ((Map<?, ?>) get(DaoFactory.class, null, "cache")).clear();
        set(DataReportUtils.class, null, "instance", null);
        set(AppLog.class, null, "config", null);
        // Clearing the user and the session globals makes each test start signed out.
        XXSDK.getInstance().setUser(null);
        XxBaseInfo.gSessionObj = null;
        XxBaseInfo.gContext = null;
        set(XxFloatView.class, null, "mInstance", null);
        set(FloatViewOntouch.class, null, "mInstance", null);
        // X5 starts anew with each test's application, as in a new process
        for (Class<?> cls : new Class<?>[]{QbSdk.class, TbsDownloader.class}) {
            for (Field field : cls.getDeclaredFields()) {
                // Final statics are skipped because Field.set cannot change them, and instance
                // fields have no static value to keep.
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                field.setAccessible(true);
                // The first reset records the values and every later reset writes them back, so
                // each test sees these classes as they were at the first reset.
                if (!X5_START.containsKey(field)) X5_START.put(field, field.get(null));
                else field.set(null, X5_START.get(field));
            }
        }
    }

    /** the game server stand-in on a free port, with XINXIN_HOST pointing at it */
    public static GameServer startServer() throws Exception {
        // Port 0 lets the server take any free port, and its URL is then written into XINXIN_HOST
        // so the app's requests reach it.
        GameServer server = GameServer.start(0);
        setMeta("XINXIN_HOST", server.url());
        return server;
    }

    /** an application meta-data setting, as the manifest would give it */
    public static void setMeta(String key, Object value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package info that Robolectric hands out, so the app's later metaData reads see
        // the value. The metaData bundle must already exist.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Only Boolean, Integer and String values are handled, and any other type fails the String
        // cast.
        if (value instanceof Boolean) meta.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) meta.putInt(key, (Integer) value);
        else meta.putString(key, (String) value);
    }

    /** the framework's dangerous permissions that the manifest asks for, as a device declares them */
    public static void declareDangerousPermissions() {
        for (String name : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            // Registering a PermissionInfo with PROTECTION_DANGEROUS makes the package manager
            // report these two permissions as runtime ones.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
    }

    /** waits up to 10 s for a condition that other threads or the main looper bring about */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give about 10 s. Each round first idles the main looper so posted
        // callbacks run, then checks, then sleeps so background threads such as server calls can
        // progress.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        // The label names the step, for example "timed out waiting for init".
        throw new AssertionError("timed out waiting for " + what);
    }

    public static Object get(Class<?> cls, Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on cls itself, not inherited ones. Pass a
        // null target for static fields.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
