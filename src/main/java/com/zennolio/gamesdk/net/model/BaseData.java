/*
 * Fields are filled only by JSON parsing; a reply without ret leaves it 0, which fails every ret
 * == 1 check.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 服务端回应：ret 1 为成功
 */
public class BaseData {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{ret=" + ret + ", msg=" + msg + "}";
    }
}
