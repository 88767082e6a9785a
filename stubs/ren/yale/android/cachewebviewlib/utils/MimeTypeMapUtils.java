package ren.yale.android.cachewebviewlib.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;

/**
 * Replacement for the WebView cache library (not served by a registry): MIME type by file extension.
 */
public class MimeTypeMapUtils {

    public static String getFileExtensionFromUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) return "";
        int slash = path.lastIndexOf('/'), dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase() : "";
    }

    public static String getMimeTypeFromUrl(String url) {
        String ext = getFileExtensionFromUrl(url);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) mime = URLConnection.guessContentTypeFromName("file." + ext);
        if (mime == null && ext.equals("js")) mime = "application/javascript";
        return mime == null ? "application/octet-stream" : mime;
    }
}
