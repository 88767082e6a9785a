/*
 * Connects the SDK's reporting hooks to ReportBus. initLogReport must run first: it starts the bus
 * with the event-trace and heartbeat URLs, installs GameParam and the OAID, and registers an
 * observer for data and heartbeat replies. It then sends one launch event. Login sets the user
 * identity and calls onLine, and logout calls offLine. onReport either changes the session
 * settings or forwards the event to the bus.
 */
package com.zennolio.logreport;

import android.app.Application;
import android.content.Context;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.net.model.HeartArrivedBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.reportbus.BusDriver;
import com.zennolio.reportbus.ReportBus;
import com.zennolio.reportbus.async.observer.IReportObserver;
import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现ReportBus日志上报功能
 */
public final class BusReporter extends LogReportAdapter {

    /**
     * Both defaults are replaced when an "SDK_SESSION_SWITCH" event arrives through onReport.
     */
    private boolean SDK_SESSION_SWITCH = true;//SDK是否跳过会话时长限制
    private long SDK_SESSION_TIME = 60000;//SDK会话时长

    @Override
    public void initLogReport(final Context context) {
        // The bus starts with session skipping on, and onReport can later change this through
        // ReportBus.skipSession.
        ReportBus.init(context, new BusDriver.Builder()
                .setDebug(true)
                .skipMemoryCache(true)
                .setSkipSession(true)
                .setUrlConfig(UrlConfig.createUriConfig(BaseService.getInstance().EVENT_TRACE(), BaseService.getInstance().EVENT_HEART()))
                .build(), new ReportBus.InitCallback() {
            @Override
            public void onSuccess() {
                LogUtil.i("BusReporter 初始化成功");
            }

            @Override
            public void onMessage(String result) {
                LogUtil.i(result);
            }
        });
        ReportBus.setGameParam(new GameParam());
        ReportBus.setOaid(XxBaseInfo.gOAId);

        ReportBus.addBusObserver(new IReportObserver() {
            @Override
            public void onDataArrived(String json) {
                LogUtil.i("ReportBus :" + json);
            }

            @Override
            public void onHeartArrived(String json) {
                try {
                    // Parses each heartbeat reply. When info.is_sm_pop equals 1, it shows a tips
                    // dialog using the context captured at init. Parse errors and a null info are
                    // caught and only printed.
                    HeartArrivedBean heart = JsonUtils.fromJson(json, HeartArrivedBean.class);
                    if (heart.getInfo().getIs_sm_pop() == 1) {
                        DialogManager.getDefault().showPreventIndulgenceTipsDialog(context, heart);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The flag defaults to true, so the first init after install sends event "9" and stores
        // false. Every later init sends "10".
        boolean active_app = (boolean) SPUtils.get(context, "active_app", true);
        if (active_app) {
            ReportBus.onBus("9");
            SPUtils.put(context, "active_app", false);
        } else {
            ReportBus.onBus("10");
        }
    }

    @Override
    public void initDataReport(Application application) {

    }

    @Override
    public void onLoginReport(LoginReturn result) {
        // The user id and name are set only for a non-null result, and "fcm" only when getSm_s is
        // also present. onLine is called even when result is null.
        if (result != null) {
            ReportBus.setUserUniqueId(result.getUid(), result.getUname());
        }
        if (result != null && result.getSm_s() != null) {
            ReportBus.setExtraParam("fcm", result.getSm_s().getLogin() + "");
        }
        ReportBus.onLine();
    }

    @Override
    public void onOrderReport(XXPayParams payParams) {

    }

    @Override
    public void onResumeReport() {
    }

    @Override
    public void onLogoutResult() {
        ReportBus.offLine();
    }

    @Override
    public void onReport(String event, Object... values) {
        // This event name is handled locally and not forwarded. values[0] must be a JSONObject
        // holding both keys. If the boolean key is missing, the time has already been stored but
        // neither setting reaches the bus.
        if (event != null && event.equals("SDK_SESSION_SWITCH")) {
            try {
                JSONObject jsonObject = (JSONObject) values[0];
                SDK_SESSION_TIME = jsonObject.getLong("SDK_SESSION_TIME");
                SDK_SESSION_SWITCH = jsonObject.getBoolean("SDK_SESSION_SWITCH");
                // A session time under 30000 forces skipping on. For example, time 20000 with
                // switch false still gives skip true, while time 45000 with false keeps skip false
                // and sets the time to 45000.
                if (SDK_SESSION_TIME < 30000) {
                    SDK_SESSION_SWITCH = true;
                }
                ReportBus.skipSession(SDK_SESSION_SWITCH);
                ReportBus.setSessionTime(SDK_SESSION_TIME);
            } catch (JSONException e) {
                Logger.i("ReportBus :" + e.getMessage());
            }
        } else {
            // Only the first value is used, cast to JSONObject. A null or empty values array sends
            // the event with a null payload, and any extra values are ignored.
            ReportBus.onBus(event, values != null && values.length != 0 ? (JSONObject) values[0] : null);
        }
    }

    @Override
    public void onIntervalReport(String event, Object... values) {
        ReportBus.onIntervalBus(event, values != null && values.length != 0 ? (JSONObject) values[0] : null);
    }
}
