/*
 * Locks the activity to landscape or portrait, using sensor variants that allow either rotation on
 * that axis. Other values, null included, leave the orientation unchanged.
 */
package com.zennolio.mobile.handler;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * 横竖屏：H5GAME_ORIENTATION 为 landscape 或 portrait，其它值交给系统
 */
public class OrientationHandler {

    public void setOrientation(Activity activity, String orientation) {
        if ("landscape".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
