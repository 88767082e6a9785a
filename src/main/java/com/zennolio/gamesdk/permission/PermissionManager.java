/*
 * Asks for dangerous manifest permissions until they are granted. The host activity must pass
 * request-code-1 results to onRequestPermissionsResult. A denial shows a dialog that either
 * retries or opens app settings with code 2, whose return must reach onActivityForResult. That
 * method notifies the listener saved by the result callback, so the result callback must run
 * first.
 */
package com.zennolio.gamesdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请 manifest 里声明的危险权限（请求码 1）；被拒绝时说明原因，可重新申请或去设置页打开（请求码 2）
 */
public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();
    private Activity mActivity;
    private PermissionListener mListener;

    public static PermissionManager getDefault() {
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * @return 是否需要申请（此时已发出申请）
     */
    public boolean isNeedrequestPermissons(Activity activity) {
        List<String> missing = new ArrayList<>();
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A manifest with no uses-permission entries gives null, which is treated as an empty
            // list, so the method returns false.
            for (String permission : info.requestedPermissions == null ? new String[0] : info.requestedPermissions) {
                // A permission counts as missing only when it is both ungranted and dangerous;
                // normal permissions are granted at install and never need asking.
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                        && isDangerous(pm, permission)) missing.add(permission);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be looked up, nothing is requested and the method reports that
            // no request is needed.
            return false;
        }
        if (missing.isEmpty()) return false;
        activity.requestPermissions(missing.toArray(new String[0]), 1);
        return true;
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            // getProtection gives the base protection level; an unknown permission name counts as
            // not dangerous.
            return pm.getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults, PermissionListener listener) {
        // Saved so onActivityForResult can notify the same listener after the settings screen
        // returns.
        mListener = listener;
        // requestCode is not checked. The first denied result shows one dialog and returns, while
        // an empty grantResults array falls through to the success callback.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(activity)
                        .setTitle("需要权限")
                        .setMessage("游戏需要存储与设备信息权限才能运行")
                        .setCancelable(false)
                        .setPositiveButton("重新授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Requests again; the new result arrives back in this method.
                                isNeedrequestPermissons(activity);
                            }
                        })
                        .setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null)), 2);
                            }
                        })
                        .show();
                return;
            }
        }
        listener.onAllPermissionGranted();
    }

    /**
     * 从设置页回来：权限齐了就继续，否则再申请
     */
    public void onActivityForResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // isNeedrequestPermissons has a side effect here: if anything is still missing it sends a
        // fresh request, whose result comes back through onRequestPermissionsResult.
        if (requestCode == 2 && mListener != null && !isNeedrequestPermissons(activity)) {
            mListener.onAllPermissionGranted();
        }
    }

    public void onDestroy() {
        mActivity = null;
    }
}
