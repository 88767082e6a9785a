/*
 * Keeps one ProgressDialog per activity in a WeakHashMap, so a destroyed activity's entry can be
 * collected. Showing reuses the dialog and only updates its text and cancelable flag. Cancelling
 * removes the entry, so the next show builds a new dialog.
 */
package com.zennolio.gamesdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * 加载中弹窗，每个 Activity 一个
 */
public class XxLoadingDialog {
    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        ProgressDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialogs.put(activity, dialog);
        }
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        // Skipping a finishing activity avoids attaching a window to one that is closing.
        if (!dialog.isShowing() && !activity.isFinishing()) dialog.show();
    }

    public static void cancelDialogForLoading(Activity activity) {
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null) dialog.cancel();
    }
}
