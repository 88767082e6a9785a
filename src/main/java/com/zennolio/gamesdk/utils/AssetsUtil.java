/*
 * Serves game files packed under an assets directory. init must run first to store the application
 * context. initSet then records every file path below the directory, and getAssInputStream opens
 * only paths in that set.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * 打包在 assets 目录里的游戏资源：URL 的路径对应目录下的文件
 */
public class AssetsUtil {
    private static final AssetsUtil instance = new AssetsUtil();
    private Context mContext;
    private volatile String mDir;
    private volatile Set<String> mFiles = new HashSet<>();

    public static AssetsUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 列出 dir 下的全部文件（相对 dir 的路径）
     */
    public void initSet(String dir) {
        Set<String> files = new HashSet<>();
        list(dir, "", files);
        mDir = dir;
        mFiles = files;
    }

    private void list(String dir, String relative, Set<String> files) {
        try {
            // Example: for dir "game", listing "game" gives index.html and js. Listing
            // "game/index.html" returns nothing, so it is added as a file, and "game/js" recurses
            // to add "js/a.js".
            String[] names = mContext.getAssets().list(relative.isEmpty() ? dir : dir + "/" + relative);
            if (names == null || names.length == 0) {
                if (!relative.isEmpty()) files.add(relative);
                return;
            }
            for (String name : names) list(dir, relative.isEmpty() ? name : relative + "/" + name, files);
        } catch (IOException e) {
            LogUtil.e("assets: " + e.getMessage());
        }
    }

    public InputStream getAssInputStream(String url) {
        String path = Uri.parse(url).getPath();
        // Example: path "/js/a.js" matches "js/a.js" in the set and opens "game/js/a.js". Any path
        // not listed, or any call before initSet, returns null.
        if (path == null || mDir == null || !mFiles.contains(path.replaceFirst("^/", ""))) return null;
        try {
            return mContext.getAssets().open(mDir + path);
        } catch (IOException e) {
            return null;
        }
    }
}
