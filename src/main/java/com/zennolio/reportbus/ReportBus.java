/*
 * Serves as the public static entry point for initializing reporting, managing the shared base
 * parameters and sending events. Initialization goes to Inspector.check, while event, session and
 * device-id calls are forwarded to Conductor. The single IGameParam provider is kept here. The
 * user, oaid and extra setters write straight into its map, so they do nothing until setGameParam
 * supplies a provider with a non-null map, and their values then appear in every later event copy.
 */
package com.zennolio.reportbus;

import android.content.Context;
import android.support.annotation.AnyThread;

import com.zennolio.reportbus.async.observer.IMdidObserver;
import com.zennolio.reportbus.async.observer.IReportObserver;
import com.zennolio.reportbus.util.BusObserver;

import org.json.JSONObject;

/**
 * SDK 上报走势
 */
@AnyThread
public final class ReportBus {
    private static volatile IGameParam gameParam;
    private static BusObserver busObserver = new BusObserver();
    private static DeviceParam deviceParam;

    public interface InitCallback {
        void onSuccess();

        void onMessage(String msg);
    }

    /**
     * 初始化
     */
    public static void init(Context context, BusDriver driver) {
        Inspector.getInspector().check(context, driver, null);
    }

    public static void init(Context context, BusDriver driver, InitCallback initCallback) {
        Inspector.getInspector().check(context, driver, initCallback);
    }

    /**
     * 设置根参数走势
     */
    public static void setGameParam(IGameParam gameParam) {
        // The first non-null provider is stored as it is. Later providers are not stored; instead
        // their entries are merged into the first provider's map, replacing equal keys. If either
        // map is null, or the argument is null once a provider exists, nothing changes.
        if (ReportBus.gameParam == null && gameParam != null) {
            ReportBus.gameParam = gameParam;
        } else if (ReportBus.gameParam != null && ReportBus.gameParam.getGameParams() != null
                && gameParam != null && gameParam.getGameParams() != null) {
            ReportBus.gameParam.getGameParams().putAll(gameParam.getGameParams());
        }
    }

    public static IGameParam getGameParam() {
        return gameParam;
    }

    /**
     * 获取常用获取设备信息
     *
     * @return DeviceParam
     */
    public static DeviceParam getDeviceParam() {
        // The instance carries no state, because every DeviceParam method is static.
        if (deviceParam == null) {
            deviceParam = new DeviceParam();
        }
        return deviceParam;
    }

    /**
     * 设置user_id
     */
    public static void setUserUniqueId(String userId, String userName) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            // Writes into the provider's own map, so the values persist for all later events
            // rather than for one event.
            gameParam.getGameParams().put(ActionParam.Key.USER_ID, userId);
            gameParam.getGameParams().put(ActionParam.Key.USER_NAME, userName);
        }
    }

    /**
     * 设置 oaid
     *
     * @param oaid 获取失败设为空 ""
     */
    public static void setOaid(String oaid) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put(ActionParam.Key.OAID, oaid);
        }
    }

    /**
     * 设置设备额外参数
     */
    public static void setExtraParam(String key, String value) {
        if (gameParam != null && gameParam.getGameParams() != null) {
            gameParam.getGameParams().put(key, value);
        }
    }

    /**
     * 获取 Oaid Vaid Aaid
     *
     * @param context 当前Activity
     * @param observer 回调
     */
    public static void setMdidObserver(Context context, IMdidObserver observer) {
        Conductor.setMdidObserver(context, observer);
    }

    /**
     * 重置session的有效时间
     *
     * @param millis SessionTime（SE毫秒）
     */
    public static void setSessionTime(long millis) {
        Conductor.setSessionTime(millis);
    }


    /**
     * 取消session验证
     */
    public static void skipSession(boolean skip) {
        Conductor.skipSession(skip);
    }

    /**
     * GM打点
     *
     * @param clickId 行为码
     * @param ext     扩展参数
     */
    public static void onBus(String clickId, JSONObject ext) {
        // Passes the current provider, which may be null; Conductor then logs and returns.
        Conductor.onBus(gameParam, clickId, ext);
    }

    public static void onBus(String clickId) {
        // A null ext means no additional_parameters entry is added.
        onBus(clickId, null);
    }

    /**
     * GM打点
     *
     * @param clickId 行为码
     * @param ext     扩展参数
     */
    public static void onIntervalBus(String clickId, JSONObject ext) {
        Conductor.onIntervalBus(gameParam, clickId, ext);
    }

    public static void onIntervalBus(String clickId) {
        onIntervalBus(clickId, null);
    }

    /**
     * 上报在线状态
     */
    public static void onLine() {
        Conductor.onLine(gameParam);
    }

    /**
     * 上报断线事件
     */
    public static void offLine() {
        Conductor.offLine();
    }

    public static void addBusObserver(IReportObserver observer) {
        ReportBus.busObserver.add(observer);
    }

    public static void removeBusObserver(IReportObserver observer) {
        ReportBus.busObserver.remove(observer);
    }

    public static BusObserver getBusObserver() {
        return busObserver;
    }

}
