package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Replacement for the WebView cache library (not served by a registry): which file extensions are cached.
 * Global rules hold for every config; each config adds or removes its own.
 */
public class CacheExtensionConfig {
    private static final Set<String> GLOBAL = new HashSet<>(Arrays.asList(
            "html", "htm", "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "woff", "woff2", "ttf", "otf", "eot"));
    private final Set<String> added = new HashSet<>();
    private final Set<String> removed = new HashSet<>();

    public static synchronized void removeGlobalExtension(String extension) {
        GLOBAL.remove(extension.toLowerCase());
    }

    public CacheExtensionConfig addExtension(String extension) {
        added.add(extension.toLowerCase());
        removed.remove(extension.toLowerCase());
        return this;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        removed.add(extension.toLowerCase());
        added.remove(extension.toLowerCase());
        return this;
    }

    public boolean canCache(String extension) {
        String ext = extension == null ? "" : extension.toLowerCase();
        synchronized (CacheExtensionConfig.class) {
            return (GLOBAL.contains(ext) || added.contains(ext)) && !removed.contains(ext);
        }
    }
}
