/*
 * Hosts the H5 game in a webview chosen per device, behind a ready page that stays visible until
 * the game page finishes loading. onCreate builds the view and then initialises XxAPI. Init
 * triggers login, a successful login loads the game URL built from the user, and a logout blanks
 * the webview and starts login again. mHasLogin is shared by the login callbacks and the ready
 * page's click handler, so taps start login only while logged out. Lifecycle events are forwarded
 * to XxAPI, and the exit dialog's style depends on the build flavor.
 */
package com.zennolio.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.zennolio.game.sdk.XXConfig;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.callback.XxExitListener;
import com.zennolio.gamesdk.dialog.XxExitDialog;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.utils.Rom;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.webview.inter.IWebview;
import com.zennolio.gamesdk.webview.inter.WebViewLoadProcess;
import com.zennolio.logreport.DataReportUtils;
import com.zennolio.mobile.handler.WebviewSelectHandler;
import com.zennolio.mobile.webview.H5CacheWebview;
import com.zennolio.mobile.webview.H5X5CacheWebview;
import com.zennolio.mobile.webview.Util;

public class XinxinH5GameActivity extends XinxinH5BaseActivity {


    /**
     * Either an X5 or a system webview, both behind the IWebview interface; assigned by
     * setContentView.
     */
    private IWebview mWebView;
    private FrameLayout mReadyPage;
    /**
     * Set true after a successful login and false after logout code 8; read by the ready page
     * click handler.
     */
    private boolean mHasLogin = false;

    private Bundle mSavedInstanceState;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        // When Rom.hasNotchAtOppo reports true, the status bar is shown again, undoing the base
        // class's fullscreen flag; the try keeps a failure here from stopping the rest of
        // onCreate.
        if (Rom.hasNotchAtOppo(this)) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示状态栏
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must run before the lookups and setCallback below because it assigns mWebView.
        setContentView();
        XXConfig.setAppInfo(this, "ui_gaoda");
        mReadyPage = findViewById(XxUtils.addRInfo(this, "id", "xx_homepage_readypage"));
        mReadyPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries login only while logged out, which covers the failed-login case
                // where the toast asks the player to tap.
                if (!mHasLogin) {
                    XxAPI.getInstance().login(XinxinH5GameActivity.this);
                }
            }
        });
        mWebView.setCallback(new WebViewLoadProcess() {
            @Override
            public void onLoadFinish() {
                // The ready page is swapped for the webview when the page finishes loading, not
                // when login succeeds.
                mWebView.setVisibility(View.VISIBLE);
                mReadyPage.setVisibility(View.GONE);
            }
        });
        initSDK(savedInstanceState);
    }

    private void initSDK(final Bundle bundle) {
        final XinxinH5GameActivity activity = this;
        XxAPI.getInstance().initSDK(this, bundle, new XxSDKCallBack() {
            @Override
            public void onInitResult(int flag) {
                // Login starts whatever flag init reports.
                XxAPI.getInstance().login(activity);  //这里先执行一下登陆
            }

            @Override
            public void onLoginResult(XxUser user, boolean success) {
                if (success) { //登陆成功后加载游戏地址
                    // The URL comes from the logged-in user through Util.getUrl.
                    String url = Util.getUrl(user);
                    mWebView.loadwebUrl(url);
                    mHasLogin = true;
                    CrashReport.setUserId("" + user.getUserID()); //设置Bugly上报的userId，定位影响用户
                } else {
                    //登陆失败，提示点击再次登陆
                    Toast.makeText(XinxinH5GameActivity.this, "登录失败，请点击再次登陆", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLogoutResult(int code) {
                // Only code 8 resets the screen; any other logout code is ignored.
                if (code == 8) { //登出后
                    mWebView.loadBlank();
                    mReadyPage.setVisibility(View.VISIBLE);
                    XxAPI.getInstance().login(activity); //这里先执行一下登陆
                    mHasLogin = false;
                }
            }

            @Override
            public void onPayResult(int code) {
                // Codes 10, 11 and 33 each show a toast; any other code shows nothing.
                switch (code) {
                    case 10:
                        ToastUtils.toastShow(XinxinH5GameActivity.this, "支付成功");
                        break;
                    case 11:
                        ToastUtils.toastShow(XinxinH5GameActivity.this, "支付失败");
                        break;
                    case 33:
                        ToastUtils.toastShow(XinxinH5GameActivity.this, "支付取消");
                        break;
                }
            }

            @Override
            public void onExitResult(boolean isSuccess) {
                // 630 is sent before the dialog and 640 right after show returns, so both go out
                // before the player chooses. 660 is sent on exit with either dialog style, and 650
                // only from the default dialog's keep-playing button.
                DataReportUtils.getDefault().onIntervalReport("630");
                String channelCP = XxBaseInfo.gFlavorName;
                // The four listed flavor names use the SDK's own exit dialog; every other flavor
                // gets a plain AlertDialog.
                switch (channelCP) {
                    case "ui_sanguo":
                    case "ui_maoxian":
                    case "ui_mori":
                    case "ui_gaoda":
                        XxExitDialog xxExitDialog = new XxExitDialog(new XxExitListener() {
                            @Override
                            public void exitSuccess(int code) {
                                DataReportUtils.getDefault().onIntervalReport("660");
                                // Exiting tears down XxAPI, finishes the activity and then ends
                                // the process with System.exit(0).
                                XxAPI.getInstance().onDestroy();
                                finish();
                                System.exit(0);
                            }
                        });
                        xxExitDialog.show(getFragmentManager(), "exitdialog");
                        break;
                    default:
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(XinxinH5GameActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        alertDialog.setTitle("退出游戏?");
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                DataReportUtils.getDefault().onIntervalReport("650"); //留在游戏，后续继续玩
                            }
                        });
                        alertDialog.setNeutralButton("退出游戏", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                DataReportUtils.getDefault().onIntervalReport("660");
                                XxAPI.getInstance().onDestroy();
                                finish();
                                System.exit(0);
                            }
                        });
                        alertDialog.show();
                        break;
                }
                DataReportUtils.getDefault().onIntervalReport("640");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is not finished by default
        // handling; XxAPI.exit handles it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            XxAPI.getInstance().exit(XinxinH5GameActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        XxAPI.getInstance().exit(XinxinH5GameActivity.this);
    }

    /**
     * Each lifecycle override below calls super first and then forwards the same event to XxAPI;
     * pause and resume also pause or resume the webview when it exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        XxAPI.getInstance().onStart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i("xinxin", this + "onPause");
        XxAPI.getInstance().onPause();
        if (mWebView != null) {
            mWebView.onWebPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("xinxin", this + ":onResume");
        XxAPI.getInstance().onResume();
        if (mWebView != null) {
            mWebView.onWebResume();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XxAPI.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XxAPI.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mWebView.onDestroy();
        XxAPI.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XxAPI.getInstance().onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from the current resources rather than newConfig. Landscape and
        // portrait each set both backgrounds to the matching drawable, and any other value leaves
        // them unchanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("xinxin", "ORIENTATION_LANDSCAPE");
            mReadyPage.setBackgroundResource(XxUtils.addRInfo(this, "drawable", "h5background_land"));
            mWebView.setBackgroundResource(XxUtils.addRInfo(this, "drawable", "h5background_land"));
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("xinxin", "ORIENTATION_PORTRAIT");
            mReadyPage.setBackgroundResource(XxUtils.addRInfo(this, "drawable", "h5background"));
            mWebView.setBackgroundResource(XxUtils.addRInfo(this, "drawable", "h5background"));
        }
        XxAPI.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XxAPI.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XxAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XxAPI.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * Both layouts must hold a view with id xx_game_webview of the class cast to here, or the cast
     * throws ClassCastException.
     */
    private void setContentView() {  //按设备选择X5或系统webview
        if (WebviewSelectHandler.isX5andCacheWebview(this)) {
            setContentView(XxUtils.addRInfo(this, "layout", "game_x5_cache"));
            mWebView = (H5X5CacheWebview) findViewById(XxUtils.addRInfo(this, "id", "xx_game_webview"));
        } else {
            setContentView(XxUtils.addRInfo(this, "layout", "game_cache"));
            mWebView = (H5CacheWebview) findViewById(XxUtils.addRInfo(this, "id", "xx_game_webview"));
        }
    }
}
