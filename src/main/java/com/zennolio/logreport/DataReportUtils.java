/*
 * Fans each report hook out to two reporters, BusReporter then LogReportSDK, in array order.
 * getDefault creates the single instance lazily under a class lock. Every overridden hook forwards
 * its arguments unchanged. An exception thrown by the first reporter stops the call before it
 * reaches the second. Adding a reporter means adding it to the array. A new hook in
 * LogReportAdapter needs a matching override here, or it runs the empty default.
 */
package com.zennolio.logreport;

import android.content.Context;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.net.model.LoginReturn;

/**
 * 把每个上报时机交给 ReportBus 与头条上报
 */
public final class DataReportUtils extends LogReportAdapter {
    private static DataReportUtils instance;
    private final LogReportAdapter[] reporters = {new BusReporter(), new LogReportSDK()};

    public static synchronized DataReportUtils getDefault() {
        if (instance == null) instance = new DataReportUtils();
        return instance;
    }

    @Override
    public void initLogReport(Context context) {
        for (LogReportAdapter reporter : reporters) reporter.initLogReport(context);
    }

    @Override
    public void onRegisterReport(LoginReturn loginReturn) {
        for (LogReportAdapter reporter : reporters) reporter.onRegisterReport(loginReturn);
    }

    @Override
    public void onRegisterErrorReport(int errorCode, String errorMsg) {
        for (LogReportAdapter reporter : reporters) reporter.onRegisterErrorReport(errorCode, errorMsg);
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {
        for (LogReportAdapter reporter : reporters) reporter.onLoginReport(loginReturn);
    }

    @Override
    public void onOrderReport(XXPayParams payParams) {
        for (LogReportAdapter reporter : reporters) reporter.onOrderReport(payParams);
    }

    @Override
    public void onPayReport(XXPayParams payParams, boolean isSuc) {
        for (LogReportAdapter reporter : reporters) reporter.onPayReport(payParams, isSuc);
    }

    @Override
    public void onSimulatePayReport(String cpOrderId, boolean isSuc) {
        for (LogReportAdapter reporter : reporters) reporter.onSimulatePayReport(cpOrderId, isSuc);
    }

    @Override
    public void onSubmitExtendDataReport(XXUserExtraData extraData) {
        for (LogReportAdapter reporter : reporters) reporter.onSubmitExtendDataReport(extraData);
    }

    @Override
    public void onResumeReport() {
        for (LogReportAdapter reporter : reporters) reporter.onResumeReport();
    }

    @Override
    public void onPauseReport() {
        for (LogReportAdapter reporter : reporters) reporter.onPauseReport();
    }

    @Override
    public void onLogoutResult() {
        for (LogReportAdapter reporter : reporters) reporter.onLogoutResult();
    }

    /**
     * The varargs array is passed on as one array, so both reporters receive the same values
     * object.
     */
    @Override
    public void onReport(String event, Object... values) {
        for (LogReportAdapter reporter : reporters) reporter.onReport(event, values);
    }

    @Override
    public void onIntervalReport(String event, Object... values) {
        for (LogReportAdapter reporter : reporters) reporter.onIntervalReport(event, values);
    }
}
