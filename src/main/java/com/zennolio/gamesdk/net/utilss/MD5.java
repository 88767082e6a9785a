/*
 * Hands MD5 hashing to MilitaryBox and returns its string unchanged.
 */
package com.zennolio.gamesdk.net.utilss;

import com.zennolio.reportbus.util.MilitaryBox;

public class MD5 {
    /** 小写十六进制 */
    public static String getMD5String(String text) {
        return MilitaryBox.getMD5String(text);
    }
}
