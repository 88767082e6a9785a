/*
 * Carries the heartbeat reply. It has no setters, so its fields are filled only by
 * deserialization, and each field name is the key it reads.
 */
package com.zennolio.gamesdk.net.model;

/**
 * 心跳回应；is_sm_pop 为 1 时弹出防沉迷提示 tip
 */
public class HeartArrivedBean extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private int is_sm_pop;
        private String tip;

        public int getIs_sm_pop() {
            return is_sm_pop;
        }

        public String getTip() {
            return tip;
        }
    }
}
