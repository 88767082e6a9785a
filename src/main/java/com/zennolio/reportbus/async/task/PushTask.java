/*
 * Uploads a batch of stored reports and deletes them once the server answers with http_code 200.
 * It returns early when there is no network. When the query finds no rows, it asks the road worker
 * to remove its push message instead. Selected rows are serialised into a JSON array under "data",
 * their ids are collected for the delete, and a copy of the base parameters is signed and posted
 * to the trace URL. Success also resets the shared overload counter to 0. A non-empty response is
 * handed to the bus observer whatever its code.
 */
package com.zennolio.reportbus.async.task;

import android.text.TextUtils;

import com.zennolio.reportbus.ActionParam;
import com.zennolio.reportbus.DeviceParam;
import com.zennolio.reportbus.Inspector;
import com.zennolio.reportbus.ReportBus;
import com.zennolio.reportbus.async.db.DaoFactory;
import com.zennolio.reportbus.async.db.ReportDao;
import com.zennolio.reportbus.async.net.HttpServer;
import com.zennolio.reportbus.pojo.Report;
import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.MilitaryBox;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushTask implements Runnable {

    private AtomicInteger overloadNumbers;

    /**
     * Base request parameters, shared with whoever built this task; only a clone is modified.
     */
    private HashMap<String, String> hashMap;

    public PushTask(AtomicInteger overloadNumbers, HashMap<String, String> hashMap) {
        this.overloadNumbers = overloadNumbers;
        this.hashMap = hashMap;
    }

    @Override
    public void run() {
        //1.检查网络
        if (!MilitaryBox.isNetWorkAvailable(Inspector.getInspector().getApplication())) {
            // Without a network nothing is read or changed, so the stored rows wait for a later
            // push.
            Logger.d("NetWork is not Available!");
            return;
        }
        ReportDao reportDao = DaoFactory.getDao(Inspector.getInspector().getApplication(), ReportDao.class);
        List<Report> list = reportDao.selectWithArgs(new String[]{"0", String.valueOf(Inspector.getInspector().getDriver().getUploadNumbers())});
        // A null or empty result cancels the pending push message, since there is nothing to send.
        if (list == null || list.size() == 0) {
            Inspector.getInspector().getRoadWorker().removePushMessage();
            return;
        }
        Logger.d("PushTask begin" + ActionParam.Value.getCurrentTime());

        //2.取出数据，并拼接接口规定的data数据
        JSONArray jsonArray = new JSONArray();
        // Each row becomes one JSON object. Here click_time is the stored long, and
        // additional_parameters is added only when non-empty.
        int size = list.size();
        StringBuilder ids = new StringBuilder();
        for (int index = 0; index < size; index++) {
            Report report = list.get(index);
            try {
                JSONObject object = new JSONObject();
                object.put("click_id", report.getClickId());
                object.put("click_time", report.getClickTime());
                object.put("user_id", report.getUserId());
                if (!TextUtils.isEmpty(report.getAdditionalParameters())) {
                    object.put("additional_parameters", report.getAdditionalParameters());
                }
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Ids are joined with commas and no trailing comma; for example, rows 12, 13 and 14
            // give "12,13,14".
            ids.append(String.valueOf(report.getId()));
            if (index != size - 1) ids.append(",");
        }
        //3.上传数据
        HashMap<String, String> params = (HashMap<String, String>) hashMap.clone();
        // Signing goes into a shallow clone, so the base map never gains time, sign, data or
        // remain_memory. The sign uses the same "SIGN_SALT#" + appid + time MD5 scheme as the
        // heartbeat.
        String secret = "SIGN_SALT#" + params.get("appid");
        params.remove("app_key");
        long time = ActionParam.Value.getCurrentTime();
        String sign = MilitaryBox.getMD5String(secret + time);
        params.put("time", String.valueOf(time));
        params.put("sign", sign);
        params.put("data", jsonArray.toString());
        params.put("remain_memory", DeviceParam.getRemainMemory());
        String responseData = HttpServer.post(Inspector.getInspector().getDriver().getUrlConfig().getTraceUrl(), null, params);
        // A null or empty response skips both the delete and the callback, so the rows remain for
        // the next push.
        if (!TextUtils.isEmpty(responseData)) {
            try {
                JSONObject jsonRep = new JSONObject(responseData);
                // optInt gives 0 when the key is absent; for example, {"message":"timeout"} yields
                // 0 and the rows are kept.
                int http_code = jsonRep.optInt("http_code");
                //4.重置数据，重置状态
                if (http_code == 200) {
                    // Deletes exactly the rows sent, using the joined id list as an SQL IN clause.
                    reportDao.delete(" id IN (" + ids.toString() + ")", null);
                    overloadNumbers.set(0);
                }
            } catch (JSONException e) {
                Logger.d(e.getMessage());
            }
            //回调
            ReportBus.getBusObserver().onDataArrived(responseData);
        }
        hashMap = null;
        Logger.d("PushTask end" + ActionParam.Value.getCurrentTime());
    }
}
