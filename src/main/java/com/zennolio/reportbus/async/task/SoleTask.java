/*
 * Handles one report meant for immediate sending. The report is first stored as a right-now row,
 * then either uploaded at once or left for the batch push. Because storage comes first, the row
 * remains when the upload fails. A 200 answer deletes the row; any other outcome clears its
 * right-now flag through updateReportState. The shared overload counter is incremented for each
 * stored report. Reaching the driver threshold skips the direct upload, sends an immediate push
 * message and resets the counter.
 */
package com.zennolio.reportbus.async.task;

import android.text.TextUtils;

import com.zennolio.reportbus.ActionParam;
import com.zennolio.reportbus.DeviceParam;
import com.zennolio.reportbus.Inspector;
import com.zennolio.reportbus.async.RoadWorker;
import com.zennolio.reportbus.ReportBus;
import com.zennolio.reportbus.async.db.DaoFactory;
import com.zennolio.reportbus.async.db.ReportDao;
import com.zennolio.reportbus.async.net.HttpServer;
import com.zennolio.reportbus.pojo.Report;
import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.MilitaryBox;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoleTask implements Runnable {

    private HashMap<String, String> hashMap;
    private AtomicInteger overloadNumbers;

    public SoleTask(AtomicInteger overloadNumbers, HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
        this.overloadNumbers = overloadNumbers;
    }

    @Override
    public void run() {
        // Before initialization the report is dropped without touching the database.
        if (!Inspector.getInspector().isIsInitialized()) {
            Logger.i("it's not Initialized!");
            return;
        }
        Logger.d("SoleTask begin: " + ActionParam.Value.getCurrentTime());
        ReportDao reportDao = DaoFactory.getDao(Inspector.getInspector().getApplication(), ReportDao.class);
        //1.插入数据
        Report report = new Report();
        // click_time must be decimal text; otherwise Long.valueOf throws NumberFormatException
        // before anything is stored.
        report.setUserId(hashMap.get("user_id"));
        report.setClickId(hashMap.get("click_id"));
        report.setClickTime(Long.valueOf(hashMap.get("click_time")));
        report.setAdditionalParameters(hashMap.get("additional_parameters"));
        report.setRightNow(true);
        long rowid = reportDao.insert(report);
        // A row id of -1 means the insert failed, so the counter is not incremented and nothing is
        // sent. incrementAndGet counts this report before the comparison: with counter 2 and
        // threshold 5 the result is 3, so the report is sent directly; with counter 4 the result
        // is 5, which takes the overload branch.
        if (rowid != -1) {
            //2.检查负荷，重置数据 重置状态
            if (overloadNumbers.incrementAndGet() < Inspector.getInspector().getDriver().getOverloadNumbers()) {
                if (MilitaryBox.isNetWorkAvailable(Inspector.getInspector().getApplication())) {
                    //3.拼接数据 上报
                    JSONArray jsonArray = new JSONArray();
                    // Builds the same one-element array shape as PushTask, but values come from
                    // the map, so click_time is sent as text here.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("click_id", hashMap.get("click_id"));
                        object.put("click_time", hashMap.get("click_time"));
                        object.put("user_id", hashMap.get("user_id"));
                        if (!TextUtils.isEmpty(hashMap.get("additional_parameters"))) {
                            object.put("additional_parameters", hashMap.get("additional_parameters"));
                        }
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Unlike PushTask, the caller's map is modified directly: app_key is removed
                    // and time, sign, data and remain_memory are added.
                    String secret = "SIGN_SALT#" + hashMap.get("appid");
                    hashMap.remove("app_key");
                    long time = ActionParam.Value.getCurrentTime();
                    String sign = MilitaryBox.getMD5String(secret + time);
                    hashMap.put("time", String.valueOf(time));
                    hashMap.put("sign", sign);
                    hashMap.put("data", jsonArray.toString());
                    hashMap.put("remain_memory", DeviceParam.getRemainMemory());
                    String responseData = HttpServer.post(Inspector.getInspector().getDriver().getUrlConfig().getTraceUrl(), null, hashMap);
                    // A null or empty response, a non-200 code and an unparsable response all keep
                    // the row but clear its right-now flag.
                    if (!TextUtils.isEmpty(responseData)) {
                        try {
                            JSONObject jsonRep = new JSONObject(responseData);
                            int http_code = jsonRep.optInt("http_code");
                            if (http_code == 200) { //4.删除数据
                                // Deletes only this report's row, located by the row id returned
                                // from insert.
                                reportDao.delete("id= ?", new String[]{String.valueOf(rowid)});
                            } else updateReportState(reportDao, rowid, report);
                        } catch (JSONException e) {
                            updateReportState(reportDao, rowid, report);
                            Logger.d(e.getMessage());
                        }
                        //回调
                        ReportBus.getBusObserver().onDataArrived(responseData);
                    } else updateReportState(reportDao, rowid, report);
                } else {
                    // Without a network the row is kept and its right-now flag is cleared.
                    updateReportState(reportDao, rowid, report);
                    Logger.d("NetWork is not Available!");
                }
            } else {
                // At the threshold the row's right-now flag is cleared, and the push message is
                // sent with no delay before the counter goes back to 0.
                updateReportState(reportDao, rowid, report);
                Inspector.getInspector().getRoadWorker().deliverMessage(RoadWorker.RenderHorn.MSG_PUSH, null);
                overloadNumbers.set(0);
            }
        } else Logger.e("SoleTask ReportDao.insert(T t) return -1");
        hashMap = null;
        Logger.d("SoleTask end: " + ActionParam.Value.getCurrentTime());
    }

    /**
     * Clears the right-now flag on the in-memory report and writes it back to the row with id
     * rowid.
     */
    private void updateReportState(ReportDao reportDao, long rowid, Report report) {
        report.setRightNow(false);
        reportDao.update(report, "id= ?", new String[]{String.valueOf(rowid)});
    }
}
