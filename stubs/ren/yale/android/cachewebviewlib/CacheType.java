package ren.yale.android.cachewebviewlib;

/**
 * Replacement for the WebView cache library (not served by a registry): NORMAL follows the server's cache headers,
 * FORCE keeps every cacheable resource on disk whatever the headers say.
 */
public enum CacheType {
    NORMAL, FORCE
}
