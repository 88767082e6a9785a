/*
 * Turns public reporting calls into messages for the delivery worker held by Inspector. Each event
 * method first requires initialization and, where it uses game parameters, a non-null map; if
 * either check fails it only logs and returns, so nothing is queued. The base map is
 * shallow-copied before event fields are added, and the copy is passed with a message type to
 * RoadWorker.deliverMessage. The session helpers act on the live BusDriver instead.
 */
package com.zennolio.reportbus;

import android.content.Context;

import com.zennolio.reportbus.async.RoadWorker;
import com.zennolio.reportbus.async.observer.IMdidObserver;
import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.MdidObserver;

import java.util.HashMap;

import org.json.JSONObject;

public class Conductor {

    /**
     * @param clickId   事件类别（可选）
     * @param ext       补充预留（可选）
     */
    public static void onBus(IGameParam gameParam, String clickId, JSONObject ext) {
        if (!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }
        HashMap<String, String> gameParams = gameParam == null ? null : gameParam.getGameParams();
        if (gameParams == null) {
            Logger.e("gameParam is null!");
            return;
        }
        // HashMap.clone makes a shallow copy, so the per-event keys added below go into the copy
        // only and never reach later events through the shared map.
        HashMap<String, String> map = (HashMap<String, String>) gameParams.clone();
        map.put(ActionParam.Key.CATEGORY, clickId);
        map.put(ActionParam.Key.ACTION_TIME, String.valueOf(ActionParam.Value.getCurrentTime()));

        if (ext != null) {
            // ext is flattened to its JSON text, so the receiver gets one string value rather than
            // nested fields.
            map.put(ActionParam.Key.EXT, ext.toString());
        }
        Inspector.getInspector().getRoadWorker().deliverMessage(RoadWorker.RenderHorn.MSG_RIGHT_NOW, map);
    }

    public static void onIntervalBus(IGameParam gameParam, String clickId, JSONObject ext) {
        if (!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }
        HashMap<String, String> gameParams = gameParam == null ? null : gameParam.getGameParams();
        if (gameParams == null) {
            Logger.e("gameParam is null!");
            return;
        }
        HashMap<String, String> map = (HashMap<String, String>) gameParams.clone();
        map.put(ActionParam.Key.CATEGORY, clickId);
        map.put(ActionParam.Key.ACTION_TIME, String.valueOf(ActionParam.Value.getCurrentTime()));

        if (ext != null) {
            map.put(ActionParam.Key.EXT, ext.toString());
        }
        // Builds the same map as onBus but queues it under the interval message type instead of
        // the immediate one.
        Inspector.getInspector().getRoadWorker().deliverMessage(RoadWorker.RenderHorn.MSG_INTERVAL, map);
    }

    public static void onLine(IGameParam gameParam) {
        if (!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }
        HashMap<String, String> gameParams = gameParam == null ? null : gameParam.getGameParams();
        if (gameParams == null) {
            Logger.e("gameParam is null!");
            return;
        }
        HashMap<String, String> map = (HashMap<String, String>) gameParams.clone();
        // Online reports carry only the base parameters, with no event code or timestamp added.
        Inspector.getInspector().getRoadWorker().deliverMessage(RoadWorker.RenderHorn.MSG_ONLINE, map);
    }

    public static void offLine() {
        if (!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }
        // Offline needs no parameters, so a null map is delivered.
        Inspector.getInspector().getRoadWorker().deliverMessage(RoadWorker.RenderHorn.MSG_OFFLINE, null);
    }

    public static void setMdidObserver(Context context, IMdidObserver observer) {
        // Unlike the other methods here, this runs without the initialization check.
        new MdidObserver(context, observer).getDeviceIds();
    }

    /**
     * 取消session验证
     */
    public static void skipSession(boolean skip) {
        if (!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }
        Inspector.getInspector().getDriver().setSkipSession(skip);
    }

    /**
     * 重置session的有效时间
     */
    public static void setSessionTime(long millis) {
        if (!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }
        // BusDriver drops values below 30 000 ms, so the session time stays unchanged in that
        // case.
        Inspector.getInspector().getDriver().setSessionTime(millis);
    }

}
