/*
 * Holds the string keys under which report parameter maps are filled, plus a helper that gives the
 * current time in whole seconds. The reporting entry points put values under these keys before
 * handing a map on for delivery; for example, the event code goes under "click_id" and its
 * timestamp under "click_time".
 */
package com.zennolio.reportbus;

public class ActionParam {

    public final static class Key {
        public final static String UUID = "uuid";
        public final static String PLACE_ID = "placeid";
        public final static String APP_ID = "appid";
        /**
         * onBus and onIntervalBus store the caller's event code under this key, even when it is
         * null.
         */
        public final static String CATEGORY = "click_id";
        public final static String ACTION_TIME = "click_time";
        public final static String OAID = "oaid";
        public final static String SIGN = "sign";
        /**
         * DATA_USER_ID and USER_ID both resolve to "user_id", so a value written under either one
         * replaces the other in the same map.
         */
        public final static String DATA_USER_ID = "user_id";
        public final static String USER_ID = "user_id";
        public final static String USER_NAME = "user_name";
        /**
         * Holds the toString output of a JSONObject, only when a caller passes one.
         */
        public final static String EXT = "additional_parameters";
        public final static String APP_KEY = "app_key";
        public final static String APP_VERSION_CODE = "game_version_code";
        public final static String SDK_VERSION_CODE = "sdk_version_code";

        public final static String DATA = "data";
        public final static String DES_DATA = "des_data";
        public final static String TIME = "time";
        public final static String SDK_VERSION = "sdkversion";
        public final static String SSHA = "signatureSHA1";
        public final static String SSHA256 = "signatureSHA256";
        public final static String SMD5 = "signatureMD5";
        public final static String MNOS = "mnos";
        public final static String SYSTERM_VERSION = "systemversion";
        public final static String MTYPE = "mtype";
        public final static String AGENT_ID = "agent_id";
        public final static String DEVICEBRAND = "devicebrand";
        public final static String OS = "os";
        public final static String MODEL = "model";
        public final static String SDKVERSIONCODE = "sdkversionCode";
        public final static String VERSIONCODE = "versionCode";
        public final static String VERSION = "version";

        public final static String MEMORY = "memory";
        public final static String REMAIN_MEMORY = "remain_memory";
        public final static String CPU_NAME = "cpu_name";
        public final static String CPU_COUNT = "cpu_count";
        public final static String CPU_MAX_FREQUENCY = "cpu_max_frequency";
        public final static String DISK_SIZE = "disk_size";
        public final static String REMAIN_DISK_SIZE = "remain_disk_size";
        public final static String RESOLUTION = "resolution";

        public final static String HEART_START_TIME = "sTime";
        public final static String HEART_INTERVAL_TIME = "hSec";
        public final static String HEART_TIME = "hTime";
        public final static String HEART_TOKEN = "hToken";

        public final static String USER_SM_S = "fcm";

    }

    public final static class Value {
        /**
         * Divides milliseconds by 1000 with integer division, so the remainder is dropped: 12999
         * ms gives 12. The method is synchronized on the Value class, so concurrent callers run it
         * one at a time.
         */
        public synchronized static long getCurrentTime() {
            return System.currentTimeMillis() / 1000;
        }
    }

}
