/*
 * Abstraction over a game web view, so the same calls drive either implementation; setBasicUrl
 * returns the view for chaining.
 */
package com.zennolio.gamesdk.webview.inter;

/**
 * 游戏 WebView（系统或 X5）
 */
public interface IWebview {
    void setCallback(WebViewLoadProcess callback);

    void setVisibility(int visibility);

    void loadwebUrl(String url);

    void loadBlank();

    void setBackgroundResource(int resid);

    void onDestroy();

    void postR(Runnable action);

    void onWebResume();

    void onWebPause();

    IWebview setBasicUrl(String url);
}
