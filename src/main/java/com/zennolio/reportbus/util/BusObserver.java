/*
 * Fans heartbeat and data replies out to every registered observer in registration order. The
 * copy-on-write list lets observers add or remove themselves during dispatch; such changes apply
 * from the next call. Adding null or a duplicate is ignored.
 */
package com.zennolio.reportbus.util;

import com.zennolio.reportbus.async.observer.IReportObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把心跳与打点的回应转给每个监听者
 */
public class BusObserver implements IReportObserver {
    private final CopyOnWriteArrayList<IReportObserver> observers = new CopyOnWriteArrayList<>();

    public void add(IReportObserver observer) {
        if (observer != null) observers.addIfAbsent(observer);
    }

    public void remove(IReportObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onHeartArrived(String data) {
        for (IReportObserver observer : observers) observer.onHeartArrived(data);
    }

    @Override
    public void onDataArrived(String data) {
        for (IReportObserver observer : observers) observer.onDataArrived(data);
    }
}
