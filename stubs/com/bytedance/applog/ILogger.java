package com.bytedance.applog;

/** Stand-in for the ad attribution SDK: where its events and messages go. */
public interface ILogger {
    void log(String msg, Throwable throwable);
}
