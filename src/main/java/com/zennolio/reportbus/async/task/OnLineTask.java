/*
 * Sends one heartbeat. It signs the given parameter map, posts it to the heart URL, then passes
 * the response to the global bus observer and, if one was given, to a per-task observer.
 */
package com.zennolio.reportbus.async.task;

import android.support.annotation.NonNull;

import com.zennolio.reportbus.ActionParam;
import com.zennolio.reportbus.DeviceParam;
import com.zennolio.reportbus.Inspector;
import com.zennolio.reportbus.ReportBus;
import com.zennolio.reportbus.async.net.HttpServer;
import com.zennolio.reportbus.async.observer.IReportObserver;
import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.MilitaryBox;

import java.util.HashMap;

public class OnLineTask implements Runnable {

    private HashMap<String, String> hashMap;
    private IReportObserver observer;
    /**
     * A value of 0 means the current time is taken when run executes.
     */
    private long time;

    public OnLineTask(@NonNull HashMap<String, String> hashMap, IReportObserver observer, long time) {
        this.hashMap = hashMap;
        this.observer = observer;
        this.time = time;
    }

    @Override
    public void run() {
        // The sign is the MD5 of "SIGN_SALT#" + appid + time, so appid "7" with time 1500 hashes
        // "SIGN_SALT#71500". app_key is removed, so it is not posted.
        String secret = "SIGN_SALT#" + hashMap.get("appid");
        hashMap.remove("app_key");
        if (time == 0) {
            time = ActionParam.Value.getCurrentTime();
        }
        String sign = MilitaryBox.getMD5String(secret + time);
        hashMap.put("time", String.valueOf(time));
        hashMap.put("sign", sign);
        hashMap.put("remain_memory", DeviceParam.getRemainMemory());
        String responseData = HttpServer.post(Inspector.getInspector().getDriver().getUrlConfig().getHeartUrl(), null, hashMap);
        //回调
        ReportBus.getBusObserver().onHeartArrived(responseData);
        // The response is passed on even when it is null or a message JSON; observers must check
        // "http_code" themselves.
        if (observer != null) observer.onHeartArrived(responseData);
        // With hashMap cleared, this instance cannot run again.
        hashMap = null;
        Logger.d("OnLineTask: " + ActionParam.Value.getCurrentTime());
    }
}
