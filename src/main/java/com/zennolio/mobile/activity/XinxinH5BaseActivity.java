/*
 * Base screen for the H5 game that sets up the window before any subclass adds content. It hides
 * the title bar, applies the orientation from the H5GAME_ORIENTATION metadata, hides the
 * navigation and status bars, and keeps the screen on. It also pins the font scale to 1 whenever
 * resources are requested, so the system font size setting does not change the layout.
 */
package com.zennolio.mobile.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.mobile.handler.OrientationHandler;

public class XinxinH5BaseActivity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which subclasses call after this
        // onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        setOrientation();
        hideNavigationBar();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏，隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //屏幕常亮
    }

    /**
     * 设置横竖屏
     */
    private void setOrientation() {
        // The raw metadata string goes straight to OrientationHandler, which applies it to this
        // activity.
        String orientationStr = XXHttpUtils.getStringFromMateData(this, "H5GAME_ORIENTATION"); // 横屏和竖屏的改变
        OrientationHandler orientationHandler = new OrientationHandler();
        orientationHandler.setOrientation(this, orientationStr);
    }

    //system的字体大小的限制
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                // Changes the Configuration in place and pushes it back with updateConfiguration,
                // so later calls see fontScale 1; e.g. a system scale of 1.3 is reset to 1 on
                // first access.
                if (config.fontScale != 1) {
                    config.fontScale = 1f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    //防止虚拟按键影响游戏，隐藏导航栏
    private void hideNavigationBar() {
        // The hide flags are set twice, once through the window attributes and once on the decor
        // view below.
        getWindow().getAttributes().systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(getWindow().getAttributes());
        int  uiOptions;
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY is used from API 19; older devices get LOW_PROFILE in
        // its place, and the other five flags are the same in both branches.
        if(Build.VERSION.SDK_INT >= 19){
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }else{
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
