/*
 * Base class whose hooks all do nothing, so a reporter overrides only the events it handles and
 * DataReportUtils can call every hook on every reporter. initDataReport takes an Application,
 * unlike initLogReport.
 */
package com.zennolio.logreport;

import android.app.Application;
import android.content.Context;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.net.model.LoginReturn;

/**
 * 日志上报的各个时机，默认什么也不做
 */
public abstract class LogReportAdapter {

    public void initLogReport(Context context) {
    }

    public void initDataReport(Application application) {
    }

    public void onRegisterReport(LoginReturn loginReturn) {
    }

    public void onRegisterErrorReport(int errorCode, String errorMsg) {
    }

    public void onLoginReport(LoginReturn loginReturn) {
    }

    public void onOrderReport(XXPayParams payParams) {
    }

    public void onPayReport(XXPayParams payParams, boolean isSuc) {
    }

    public void onSimulatePayReport(String cpOrderId, boolean isSuc) {
    }

    public void onSubmitExtendDataReport(XXUserExtraData extraData) {
    }

    public void onResumeReport() {
    }

    public void onPauseReport() {
    }

    public void onLogoutResult() {
    }

    /**
     * onReport and onIntervalReport take an event name plus free-form values; what those values
     * mean is left to each subclass.
     */
    public void onReport(String event, Object... values) {
    }

    public void onIntervalReport(String event, Object... values) {
    }
}
