/*
 * Supplies ReportBus with one fixed map of app, SDK, signing and device fields, built on the first
 * getGameParams call and cached in a field. Its values come from the XxBaseInfo globals,
 * DeviceParam, and helpers called with the Application held by Inspector.
 */
package com.zennolio.logreport;

import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.GetSingInfoUtils;
import com.zennolio.reportbus.DeviceParam;
import com.zennolio.reportbus.IGameParam;
import com.zennolio.reportbus.Inspector;

import java.util.HashMap;

public class GameParam implements IGameParam {
    private HashMap<String, String> gameParams;

    @Override
    public HashMap<String, String> getGameParams() {
        // Once built, the same map instance is returned on every call. Values such as network type
        // or free disk space stay as they were on the first call.
        if (gameParams != null) {
            return gameParams;
        }
        String version = DeviceParam.getAppVersionName();
        gameParams = new HashMap<String, String>();
        gameParams.put("appid", XxBaseInfo.gAppId);
        gameParams.put("app_key", XxBaseInfo.gAppKey);
        gameParams.put("version", version);
        // The app version code is stored under two keys, versionCode and game_version_code, and
        // the SDK version code below is likewise stored under two keys with the same constant.
        gameParams.put("versionCode", DeviceParam.getAppVersionCode());
        gameParams.put("game_version_code", DeviceParam.getAppVersionCode());
        gameParams.put("sdkversion", XxBaseInfo.gVersion);
        gameParams.put("sdkversionCode", String.valueOf(339));
        gameParams.put("sdk_version_code", String.valueOf(339));
        gameParams.put("mtype", XxBaseInfo.gChannelId);
        gameParams.put("agent_id", CommonFunctionUtils.getAgentId(Inspector.getInspector().getApplication()));
        gameParams.put("placeid", CommonFunctionUtils.getSiteId(Inspector.getInspector().getApplication()));
        // The APK signature is hashed three ways, with MD5, SHA-1 and SHA-256, from the
        // Application returned by Inspector.
        gameParams.put("signatureMD5", GetSingInfoUtils.signatureMD5(Inspector.getInspector().getApplication()));
        gameParams.put("signatureSHA1", GetSingInfoUtils.signatureSHA1(Inspector.getInspector().getApplication()));
        gameParams.put("signatureSHA256", GetSingInfoUtils.signatureSHA256(Inspector.getInspector().getApplication()));
        gameParams.put("os", DeviceParam.getOs());
        gameParams.put("devicebrand", DeviceParam.getDeviceBrand());
        gameParams.put("model", DeviceParam.getDeviceModel());
        gameParams.put("systemversion", DeviceParam.getSystemVersion());
        gameParams.put("mnos", DeviceParam.getNetWordType());
        gameParams.put("uuid", DeviceParam.getUUID());
        gameParams.put("memory", DeviceParam.getMemoy());
        gameParams.put("cpu_name", DeviceParam.getCpuHardWare());
        gameParams.put("cpu_count", String.valueOf(DeviceParam.getCpuCount()));
        gameParams.put("cpu_max_frequency", DeviceParam.getCpuMaxFrequency());
        gameParams.put("disk_size", DeviceParam.getDiskSize());
        gameParams.put("remain_disk_size", DeviceParam.getRemainDiskSize());
        gameParams.put("resolution", DeviceParam.getResolution());

        return gameParams;
    }
}
