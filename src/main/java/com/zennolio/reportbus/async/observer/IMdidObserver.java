/*
 * Callback interface that delivers three identifier strings together in one call.
 */
package com.zennolio.reportbus.async.observer;

/**
 * 功能：接口回调
 */

public interface IMdidObserver {

    void MdidValid(String oaid, String vaid, String aaid);
}
