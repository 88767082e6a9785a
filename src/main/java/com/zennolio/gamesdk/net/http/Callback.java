/*
 * clazz is the type XxHttpUtils parses the reply into; transport or parse failures arrive with
 * code -1.
 */
package com.zennolio.gamesdk.net.http;

/**
 * 请求回调，在主线程：onNext 收到解析好的对象，onError 收到失败或无法解析的回应
 */
public abstract class Callback<T> {
    final Class<T> clazz;

    public Callback(Class<T> clazz) {
        this.clazz = clazz;
    }

    protected abstract void onError(int code, String msg);

    protected abstract void onNext(T data);
}
