/*
 * Returns the hex digest of the app's first signing certificate. Any failure, including an unknown
 * algorithm name, is logged and gives "".
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 签名证书的摘要（十六进制），取不到时为 ""
 */
public class GetSingInfoUtils {

    public static String signatureMD5(Context context) {
        return digest(context, "MD5");
    }

    public static String signatureSHA1(Context context) {
        return digest(context, "SHA1");
    }

    public static String signatureSHA256(Context context) {
        return digest(context, "SHA256");
    }

    @SuppressWarnings("deprecation")
    private static String digest(Context context, String algorithm) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only signatures[0] is hashed; other certificates of a multi-signed app are ignored.
            if (signatures == null || signatures.length == 0) return "";
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray()))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e("signature: " + e.getMessage());
            return "";
        }
    }
}
