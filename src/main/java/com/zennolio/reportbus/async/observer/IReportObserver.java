/*
 * Receives raw response strings: heartbeat responses through onHeartArrived and report-upload
 * responses through onDataArrived.
 */
package com.zennolio.reportbus.async.observer;

/**
 * 功能：心跳监听 回调
 */

public interface IReportObserver {
    void onHeartArrived(String data);

    void onDataArrived(String data);
}
