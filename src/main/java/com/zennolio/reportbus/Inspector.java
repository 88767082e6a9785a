/*
 * Keeps the single process-wide instance, which records whether reporting is initialized and owns
 * the Application, the BusDriver and the started RoadWorker. getInspector creates that instance
 * lazily, using double-checked locking on a volatile field. check() initializes once, and the
 * other entry points test isIsInitialized() before using the getters, which return null until
 * then.
 */
package com.zennolio.reportbus;

import android.app.Application;
import android.content.Context;

import com.zennolio.reportbus.async.RoadWorker;
import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.MilitaryBox;

public final class Inspector {

    private volatile static Inspector inspector;

    private volatile Application application;
    private volatile BusDriver driver;
    private volatile RoadWorker roadWorker;
    private volatile boolean isInitialized = false;

    private Inspector() {
        if (inspector != null) {
            throw new RuntimeException("no more Inspector's constructor!");
        }
    }

    public static Inspector getInspector() {
        if (inspector == null) {
            synchronized (Inspector.class) {
                if (inspector == null) {
                    inspector = new Inspector();
                }
            }
        }
        return inspector;
    }

    public synchronized void check(Context context, BusDriver driver, ReportBus.InitCallback callback) {
        // A second call logs and returns without replacing the driver or worker and without
        // invoking the callback.
        if (isInitialized) {
            Logger.e("init twice!");
            return;
        }
        // Null input also returns without any callback, so a caller waiting on onSuccess gets no
        // signal.
        if (context == null || driver == null) {
            Logger.e(new RuntimeException("Params are null!"));
            return;
        }
        // 检查权限
        if (!MilitaryBox.isPermissionGroupRequested(context, MilitaryBox.INTERNET)) {
            Logger.e("internet permission group is required!");
        } else if (!MilitaryBox.isPermissionGroupRequested(context)) {
            Logger.e("PermissionGroup is required!");
        }

        // Casts the application context, which throws ClassCastException if that context is not an
        // Application.
        application = (Application) context.getApplicationContext();

        this.driver = driver;

        roadWorker = new RoadWorker(this.driver);
        roadWorker.start();

        // Set last, after the fields are assigned and the worker is started, so a thread that
        // reads true from this volatile flag also sees those fields.
        isInitialized = true;

        Logger.i("init successfully!");

        notifyInitMessage(callback, "init successfully!");
        notifyInitSuccess(callback);
    }

    private void notifyInitSuccess(ReportBus.InitCallback initCallback) {
        if (initCallback != null) {
            initCallback.onSuccess();
        }
    }

    private void notifyInitMessage(ReportBus.InitCallback initCallback, String msg) {
        if (initCallback != null) {
            initCallback.onMessage(msg);
        }
    }


    public boolean isIsInitialized() {
        return isInitialized;
    }

    public BusDriver getDriver() {
        return driver;
    }

    public RoadWorker getRoadWorker() {
        return roadWorker;
    }

    public Application getApplication() {
        return application;
    }
}
