/*
 * Singleton whose one method shows a heartbeat reply's tip text in a one-button alert.
 */
package com.zennolio.gamesdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zennolio.gamesdk.net.model.HeartArrivedBean;

/**
 * SDK 弹窗
 */
public class DialogManager {
    private static final DialogManager instance = new DialogManager();

    public static DialogManager getDefault() {
        return instance;
    }

    /**
     * 防沉迷提示，任何线程调用都在主线程弹出
     */
    public void showPreventIndulgenceTipsDialog(final Context context, final HeartArrivedBean heart) {
        // A new main-looper Handler on each call; context has to be a live Activity, because
        // AlertDialog cannot show on a plain application context.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // heart.getInfo() is read on the main thread when the alert is built, not when the
                // Runnable is posted.
                new AlertDialog.Builder(context)
                        .setTitle("防沉迷提示")
                        .setMessage(heart.getInfo().getTip())
                        .setPositiveButton("我知道了", null)
                        .show();
            }
        });
    }
}
