/*
 * Provides static lookups of device and app details for reporting. Lookups that need an Android
 * context go through MilitaryBox with the Application stored by Inspector, and these methods throw
 * a RuntimeException until initialization has completed. Methods that pass no context skip that
 * check and can be called at any time.
 */
package com.zennolio.reportbus;

import android.os.Build;

import com.zennolio.reportbus.util.MilitaryBox;

/**
 * 设备信息提供者
 */
public class DeviceParam {
    public static String getDeviceId() {
        if (!Inspector.getInspector().isIsInitialized()) {
            // Throwing here means a call made before initialization never reaches MilitaryBox with
            // a null Application.
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getDeviceId(Inspector.getInspector().getApplication());
    }

    public static String getAndroidId() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getAndroid(Inspector.getInspector().getApplication());
    }

    public static String getUUID() {
        //使用 AndroidId + DeviceId 唯一识别设备
        return getAndroidId() + "-" + getDeviceId();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetWordType() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        // Concatenating with an empty string turns the returned value into a String.
        return "" + MilitaryBox.getNetWordType(Inspector.getInspector().getApplication());
    }

    public static String getAppVersionName() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getAppVersionName(Inspector.getInspector().getApplication());
    }

    public static String getAppVersionCode() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return "" + MilitaryBox.getAppVersionCode(Inspector.getInspector().getApplication());
    }

    public static String getMemoy() {
        // Total memory needs no context, so unlike getRemainMemory this works before
        // initialization.
        return MilitaryBox.getRamTotalMemory();
    }

    public static String getRemainMemory() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getRamAvailableMemory(Inspector.getInspector().getApplication());
    }

    public static String getCpuHardWare() {
        return MilitaryBox.getCpuHardWare();
    }

    public static int getCpuCount() {
        return MilitaryBox.getCpuCores();
    }

    public static String getCpuMaxFrequency() {
        return MilitaryBox.getCpuMaxFrep();
    }

    public static String getDiskSize() {
        return MilitaryBox.getRomTotalMemory();
    }

    public static String getRemainDiskSize() {
        return MilitaryBox.getRomAvailableMemory();
    }

    public static String getResolution() {
        if (!Inspector.getInspector().isIsInitialized()) {
            throw new RuntimeException("it's not Initialized");
        }
        return MilitaryBox.getScreenResolution(Inspector.getInspector().getApplication());
    }

    public static String getOs() {
        return "android";
    }
}
