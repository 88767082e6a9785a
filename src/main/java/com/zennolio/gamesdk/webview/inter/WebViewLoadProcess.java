/*
 * Fired by XxWebViewClient when a non-blank page finishes loading.
 */
package com.zennolio.gamesdk.webview.inter;

public interface WebViewLoadProcess {
    void onLoadFinish();
}
