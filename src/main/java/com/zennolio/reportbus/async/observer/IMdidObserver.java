package com.zennolio.reportbus.async.observer;

/**
 * 功能：接口回调
 */

public interface IMdidObserver {

    void MdidValid(String url,String mdid_key,String second_mdid_key);
}
