/*
 * Starts X5 engine setup. Once the view side finishes, it records whether X5 is usable and
 * replaces the launching activity with XinxinH5GameActivity.
 */
package com.zennolio.mobile.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.zennolio.mobile.activity.XinxinH5GameActivity;
import com.zennolio.mobile.handler.WebviewSelectHandler;

/**
 * X5 内核初始化，结束后进入游戏页
 */
public class X5Handler {

    public static void initQbSdk(Application application, final Activity activity) {
        QbSdk.initX5Environment(application, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.i("xinxin", "X5 onViewInitFinished: " + isX5);
                // The flag is stored before the game activity starts, whether X5 loaded or not.
                WebviewSelectHandler.setX5InitSuccess(isX5);
                activity.startActivity(new Intent(activity, XinxinH5GameActivity.class));
                activity.finish();
            }
        });
    }
}
