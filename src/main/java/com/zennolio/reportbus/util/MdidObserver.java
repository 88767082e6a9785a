/*
 * Asks the device's advertising identifier service for oaid, vaid and aaid and passes the three
 * strings to an IMdidObserver. The strings come either from the service's listener or, if the
 * request throws, as three empty strings.
 */
package com.zennolio.reportbus.util;

import android.content.Context;

import com.mdid.AdIdService;
import com.zennolio.reportbus.async.observer.IMdidObserver;

/**
 * 向手机的广告标识服务取 oaid、vaid、aaid，取不到为 ""
 */
public class MdidObserver {
    private final Context context;
    private final IMdidObserver observer;

    public MdidObserver(Context context, IMdidObserver observer) {
        this.context = context;
        this.observer = observer;
    }

    public void getDeviceIds() {
        try {
            AdIdService.request(context, new AdIdService.Listener() {
                @Override
                public void onIds(String oaid, String vaid, String aaid) {
                    // A null observer is allowed, and then the identifiers are dropped.
                    if (observer != null) observer.MdidValid(oaid, vaid, aaid);
                }
            });
        } catch (Exception e) {
            Logger.e("mdid failed", e);
            // A failed request still produces a call, with empty strings, so an observer hears
            // back even when the request throws.
            if (observer != null) observer.MdidValid("", "", "");
        }
    }
}
