/*
 * DialogFragment asking whether to leave the game: the continue button only logs an interval
 * report and lets the dialog close, and the exit button tells the listener, with code 0.
 */
package com.zennolio.gamesdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zennolio.gamesdk.callback.XxExitListener;
import com.zennolio.logreport.DataReportUtils;

/**
 * 退出游戏确认：继续游戏或退出
 */
public class XxExitDialog extends DialogFragment {
    private XxExitListener listener;

    /**
     * The framework uses this constructor when it recreates the fragment, which leaves listener
     * null, so exit then does nothing.
     */
    public XxExitDialog() {
    }

    public XxExitDialog(XxExitListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("退出游戏?")
                .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataReportUtils.getDefault().onIntervalReport("650"); //留在游戏，后续继续玩
                    }
                })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The null check covers that recreated case; the dialog itself does not
                        // finish the activity.
                        if (listener != null) listener.exitSuccess(0);
                    }
                })
                .create();
    }
}
