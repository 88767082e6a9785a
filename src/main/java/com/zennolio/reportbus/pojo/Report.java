/*
 * One row of the report table, with fields mirroring its columns. The no-argument constructor plus
 * setters builds a row piecemeal. The full constructor is the only way to set id, since id has no
 * setter.
 */
package com.zennolio.reportbus.pojo;

/**
 * report 表的一行
 */
public class Report {
    private int id;
    private String userId;
    private String clickId;
    private long clickTime;
    private String additionalParameters;
    private boolean rightNow;

    public Report() {
    }

    /**
     * Arguments are assigned in field order, so swapping the userId and clickId strings compiles
     * without any error.
     */
    public Report(int id, String userId, String clickId, long clickTime, String additionalParameters, boolean rightNow) {
        this.id = id;
        this.userId = userId;
        this.clickId = clickId;
        this.clickTime = clickTime;
        this.additionalParameters = additionalParameters;
        this.rightNow = rightNow;
    }

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public String getAdditionalParameters() {
        return additionalParameters;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public boolean isRightNow() {
        return rightNow;
    }

    public void setRightNow(boolean rightNow) {
        this.rightNow = rightNow;
    }
}
