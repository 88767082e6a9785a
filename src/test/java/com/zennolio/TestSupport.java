package com.zennolio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.zennolio.reportbus.Inspector;
import com.zennolio.reportbus.ReportBus;
import com.zennolio.reportbus.async.db.DaoFactory;
import com.zennolio.reportbus.util.BusObserver;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Robolectric keeps static state between tests: the singletons are reset here. */
public final class TestSupport {

    public static void reset() throws Exception {
        Inspector inspector = (Inspector) get(Inspector.class, null, "inspector");
        if (inspector != null && inspector.getRoadWorker() != null) {
            Handler worker = (Handler) get(inspector.getRoadWorker().getClass(), inspector.getRoadWorker(), "worker");
            if (worker != null) worker.removeCallbacksAndMessages(null);
        }
        set(Inspector.class, null, "inspector", null);
        set(ReportBus.class, null, "gameParam", null);
        set(ReportBus.class, null, "busObserver", new BusObserver());
        ((Map<?, ?>) get(DaoFactory.class, null, "cache")).clear();
    }

    /** waits up to 10 s for a condition that other threads or the main looper bring about */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static Object get(Class<?> cls, Object target, String name) throws Exception {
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
