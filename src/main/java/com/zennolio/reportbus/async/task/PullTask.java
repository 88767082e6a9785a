/*
 * Moves report parameter maps into the local database as deferred reports and then schedules an
 * upload. It takes either one map or a shared queue, drains everything present, and converts each
 * map into a Report whose right-now flag is false. All of them are inserted in one call. A shared
 * counter tracks how many reports are stored; reaching the driver's overload threshold sends an
 * immediate push message and resets the counter, otherwise a push is scheduled after the driver's
 * internal time.
 */
package com.zennolio.reportbus.async.task;

import android.support.annotation.NonNull;

import com.zennolio.reportbus.ActionParam;
import com.zennolio.reportbus.Inspector;
import com.zennolio.reportbus.async.RoadWorker;
import com.zennolio.reportbus.async.db.DaoFactory;
import com.zennolio.reportbus.async.db.ReportDao;
import com.zennolio.reportbus.pojo.Report;
import com.zennolio.reportbus.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class PullTask implements Runnable {

    /**
     * Counter shared with PushTask and SoleTask; PushTask resets it to 0 after a successful
     * upload.
     */
    private AtomicInteger overloadNumbers;
    private HashMap<String, String> passenger;
    private ConcurrentLinkedQueue<HashMap<String, String>> passengers;

    public PullTask(AtomicInteger overloadNumbers, HashMap<String, String> hashMap) {
        this.overloadNumbers = overloadNumbers;
        passenger = hashMap;
    }

    public PullTask(AtomicInteger overloadNumbers, @NonNull ConcurrentLinkedQueue<HashMap<String, String>> collection) {
        this.overloadNumbers = overloadNumbers;
        passengers = collection;
    }

    @Override
    public void run() {
        Logger.d("PullTask begin" + ActionParam.Value.getCurrentTime());

        ArrayList<HashMap<String, String>> messages = new ArrayList<>(2);
        if (passenger != null) {   //即时回调
            messages.add(passenger);
        }
        if (passengers != null) { //批量回调
            // Polls until the queue is empty, so maps added while draining are included in this
            // batch.
            while (!passengers.isEmpty()) {
                messages.add(passengers.poll());
            }
        }
        ArrayList<Report> data = new ArrayList<>(messages.size());
        for (int i = 0; i < messages.size(); i++) {
            Report report = new Report();
            HashMap<String, String> hashMap = messages.get(i);
            report.setUserId(hashMap.get("user_id"));
            report.setClickId(hashMap.get("click_id"));
            // click_time must be decimal text; a missing or non-numeric value throws
            // NumberFormatException, and nothing from this batch is inserted.
            report.setClickTime(Long.valueOf(hashMap.get("click_time")));
            report.setAdditionalParameters(hashMap.get("additional_parameters"));
            report.setRightNow(false);
            data.add(report);
        }
        ReportDao reportDao = DaoFactory.getDao(Inspector.getInspector().getApplication(), ReportDao.class);
        boolean success = reportDao.insert(data);
        if (success) {
            // For example, with counter 3, a batch of 4 and threshold 5, the total 7 reaches the
            // threshold, so the push is sent now and the counter becomes 0. With threshold 10, the
            // push is delayed instead.
            int number = overloadNumbers.get();
            overloadNumbers.set(number + data.size());
            if (overloadNumbers.get() >= Inspector.getInspector().getDriver().getOverloadNumbers()) {
                Inspector.getInspector().getRoadWorker().deliverMessage(RoadWorker.RenderHorn.MSG_PUSH, null);
                overloadNumbers.set(0);
            } else {
                Inspector.getInspector().getRoadWorker().deliverMessage(RoadWorker.RenderHorn.MSG_PUSH, Inspector.getInspector().getDriver().getInternalTime(), null);
            }
        } else {
            // On insert failure the counter and push scheduling are left untouched.
            Logger.e("PullTask ReportDao.insert(List<T> ts) return false");
        }
        Logger.d("PullTask end" + ActionParam.Value.getCurrentTime());
    }
}
