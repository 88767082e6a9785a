/*
 * Callback that PermissionManager invokes once every requested permission is granted.
 */
package com.zennolio.gamesdk.permission;

public interface PermissionListener {
    void onAllPermissionGranted();
}
