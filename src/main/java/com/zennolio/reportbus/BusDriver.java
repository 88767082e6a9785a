/*
 * Carries the settings the delivery worker is built from: logging, caching, polling, session,
 * count limits and URL configuration. Values are gathered in the nested Builder, which supplies
 * defaults and keeps the polling interval at least as long as the cache window, and build() hands
 * them to the driver. After construction only the session length and the session skip flag can
 * change. newBuilder() copies a driver back into a Builder so that variants can be made from it.
 */
package com.zennolio.reportbus;

import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.MilitaryBox;
import com.zennolio.reportbus.util.UrlConfig;

import java.util.concurrent.TimeUnit;

public class BusDriver {

    private UrlConfig urlConfig;

    private final boolean debug;
    private final boolean skipMemoryCache;
    private boolean skipSession;

    private final int overloadNumbers, uploadNumbers;

    private final long memoryCacheTime;
    private final long internalTime;
    private long sessionTime;

    public BusDriver() {
        this(new Builder());
    }

    BusDriver(Builder builder) {
        debug = builder.debug;
        // Logger.DEBUG is static, so building any driver overrides the debug flag for all logging,
        // including logging from drivers built earlier.
        Logger.DEBUG = debug; // global debug trigger

        skipMemoryCache = builder.skipMemoryCache;
        memoryCacheTime = builder.memoryCacheTime;
        internalTime = builder.internalTime;

        sessionTime = builder.sessionTime;
        skipSession = builder.skipSession;

        overloadNumbers = builder.overloadNumbers;
        uploadNumbers = builder.uploadNumbers;

        urlConfig = builder.urlConfig;
    }

    public boolean skipMemoryCache() {
        return skipMemoryCache;
    }

    public long getMemoryCacheTime() {
        return memoryCacheTime;
    }

    public long getInternalTime() {
        return internalTime;
    }

    public int getOverloadNumbers() {
        return overloadNumbers;
    }

    public int getUploadNumbers() {
        return uploadNumbers;
    }

    public void setSessionTime(long sessionTime) {
        // The checked value is kept only if it is at least 30 000 ms; otherwise the old session
        // time stays. For example, 20 000 is ignored while 45 000 is stored.
        long checkSessionTime = MilitaryBox.checkDuration("SessionTime", sessionTime, TimeUnit.MILLISECONDS);
        if (checkSessionTime >= TimeUnit.SECONDS.toMillis(30)) {
            this.sessionTime = checkSessionTime;
        }
    }

    public long getSessionTime() {
        return sessionTime;
    }

    public void setSkipSession(boolean skip) {
        skipSession = skip;
    }

    public boolean skipSession() {
        return skipSession;
    }

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {

        private boolean debug;
        private boolean skipMemoryCache;
        private boolean skipSession;

        private long memoryCacheTime;
        private long internalTime;
        private long sessionTime;

        private int overloadNumbers;
        private int uploadNumbers;

        private UrlConfig urlConfig;

        public Builder() {
            this.debug = true;

            this.skipMemoryCache = false;
            this.skipSession = false;

            // set memoryCacheTime default is 15*1000
            this.memoryCacheTime = TimeUnit.SECONDS.toMillis(15);
            // set internalTime default is 30*1000
            this.internalTime = TimeUnit.SECONDS.toMillis(30);

            // set sessionTime default is 60*1000
            this.sessionTime = TimeUnit.SECONDS.toMillis(60);

            // set overloadNumbers default is 20
            this.overloadNumbers = 20;
            // set uploadNumbers default is 20
            this.uploadNumbers = 20;

            this.urlConfig = new UrlConfig();
        }

        /**
         * Copies every field of the driver, including its current session time and skip flag. The
         * UrlConfig reference is shared rather than duplicated, so changes to it affect both.
         */
        Builder(BusDriver driver) {
            this.debug = driver.debug;

            this.skipMemoryCache = driver.skipMemoryCache;
            this.skipSession = driver.skipSession;

            this.memoryCacheTime = driver.memoryCacheTime;
            this.internalTime = driver.internalTime;

            this.sessionTime = driver.sessionTime;

            this.overloadNumbers = driver.overloadNumbers;
            this.uploadNumbers = driver.uploadNumbers;

            this.urlConfig = driver.urlConfig;
        }


        public Builder setDebug(boolean debug) {
            this.debug = debug;
            // Writes the global flag at once, before build(), so logging changes even if this
            // Builder is never built.
            Logger.DEBUG = this.debug;
            return this;
        }

        public Builder skipMemoryCache(boolean skip) {
            this.skipMemoryCache = skip;
            return this;
        }

        /**
         * @param time 内存缓存窗口时间(默认单位：毫秒)
         * @return Builder
         */
        public Builder setMemoryCacheTime(long time) {
            memoryCacheTime = MilitaryBox.checkDuration("MemoryCacheTime", time, TimeUnit.MILLISECONDS);

            // Stores whatever checkDuration returns, but compares the raw argument. A window under
            // 10 000 ms, such as 5 000, switches the memory cache off and returns early, leaving
            // internalTime unchanged.
            if (time < TimeUnit.SECONDS.toMillis(10)) {
                skipMemoryCache = true;
                return this;
            }

            // Keeps the polling interval no shorter than the window. With the default 30 000
            // interval, a 45 000 window raises the interval to 45 000, while a 20 000 window
            // leaves it alone.
            if (internalTime < time) {
                internalTime = time;
            }

            return this;
        }

        /**
         * @param time 轮询重置间隔时间(默认单位：毫秒)
         * @return Builder
         */
        public Builder setInternalTime(long time) {
            internalTime = MilitaryBox.checkDuration("InternalTime", time, TimeUnit.MILLISECONDS);

            // Floors the interval at the current cache window: with the default 15 000 window,
            // setInternalTime(10 000) ends up as 15 000. Each setter adjusts against the other's
            // current value, so the order of calls matters.
            if (time < memoryCacheTime) {
                internalTime = memoryCacheTime;
            }

            return this;
        }

        /**
         * @param overloadNumbers 缓存容量（可选）
         * @return Builder
         */
        public Builder setOverloadNumbers(int overloadNumbers) {
            // Zero or negative counts are ignored, and the previous value (20 by default) stays.
            if (overloadNumbers > 0) {
                this.overloadNumbers = overloadNumbers;
            }
            return this;
        }

        /**
         * @param uploadNumbers 通知数据容量（可选）
         * @return Builder
         */
        public Builder setUploadNumbers(int uploadNumbers) {
            if (uploadNumbers > 0) {
                this.uploadNumbers = uploadNumbers;
            }
            return this;
        }

        /**
         * @param time 本次session的有效时间（单位：毫秒）
         * @return Builder
         */
        public Builder setSessionTime(long time) {
            // Unlike BusDriver.setSessionTime, this accepts whatever checkDuration returns, with
            // no 30 second minimum.
            sessionTime = MilitaryBox.checkDuration("SessionTime", time, TimeUnit.MILLISECONDS);
            return this;
        }

        public Builder setUrlConfig(UrlConfig url) {
            this.urlConfig = url;
            return this;
        }

        /**
         * @param skip 跳过或取消session（默认不跳过）
         * @return Builder
         */
        public Builder setSkipSession(boolean skip) {
            this.skipSession = skip;
            return this;
        }

        public BusDriver build() {
            return new BusDriver(this);
        }
    }


}
