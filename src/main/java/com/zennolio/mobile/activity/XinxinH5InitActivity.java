/*
 * Launcher activity that shows either a timed splash layer or the ready page, then sets up the web
 * cache interceptor and the X5 engine once permissions allow. onCreate reads a manifest metadata
 * flag to pick the path. The splash path posts init after 3000 ms through mHandler, which
 * onDestroy clears so the delayed init cannot run on a destroyed activity. init starts the
 * permission manager; if no request is needed, cache and X5 setup run at once, otherwise they wait
 * for request code 1 to reach onAllPermissionGranted.
 */
package com.zennolio.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.permission.PermissionListener;
import com.zennolio.gamesdk.permission.PermissionManager;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.mobile.webview.WebViewCacheUtils;
import com.zennolio.mobile.webview.X5Handler;

public class XinxinH5InitActivity extends XinxinH5BaseActivity {

	private FrameLayout xx_splash_third;
	private FrameLayout xx_homepage_readypage;
	private boolean isNeedSplash;
	private Handler mHandler;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If another activity already sits below this one in the task, for example when the
		// launcher icon is tapped while the game runs, this copy closes instead of starting a
		// second launcher.
		if (!isTaskRoot()) {
			Log.e("xinxin", "is not TaskRoot");
			finish();
			return;
		}

		XxAPI.getInstance().onLauncherCreate(this);

		// The layout id is resolved from the type and name strings by XxUtils.addRInfo, the same
		// way as the two view ids below.
		setContentView(XxUtils
				.addRInfo(this, "layout", "game_initlayout"));

		xx_splash_third = findViewById(XxUtils
				.addRInfo(this, "id", "xx_splash_third"));

		xx_homepage_readypage = findViewById(XxUtils
				.addRInfo(this, "id", "xx_homepage_readypage"));

		// When true, the splash layer shows first and init is deferred; when false, init runs
		// straight away.
		isNeedSplash=XXHttpUtils.getBooleanFromMateData(this,"H5GAME_ISNEEDSPLASH");	//是否需要闪屏页


		if (isNeedSplash){
			loadSplash();
		}else {
			init();
		}
	}


	/**
	 * The view toggling is wrapped in a try so that a view missing from the layout does not stop
	 * the delayed init from being scheduled.
	 */
	private void loadSplash() {
		try {
			xx_splash_third.setVisibility(View.VISIBLE);
			xx_homepage_readypage.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e.getMessage());
		}

		// The Handler is kept in a field so onDestroy can remove the pending init if the activity
		// finishes during the splash.
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 3000);
	}

	private void init() {
		try {
			xx_homepage_readypage.setVisibility(View.VISIBLE);
			xx_splash_third.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e.getMessage());
		}

		// The permission manager is initialized before the check below queries it.
		PermissionManager.getDefault().init(this);

		// When a request is still needed, the same cache and X5 setup runs later from the
		// permission listener in onRequestPermissionsResult.
		if (!PermissionManager.getDefault().isNeedrequestPermissons(this)) {
			WebViewCacheUtils.init(getApplication().getApplicationContext());
			X5Handler.initQbSdk(getApplication(), this);
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		XxAPI.getInstance().onLauncherNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// mHandler is null when the splash path was never taken, or when onCreate exited early
		// because this was not the task root.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		PermissionManager.getDefault().onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 1 is handled; other codes reach only the superclass.
		if (requestCode == 1) {
			PermissionManager.getDefault().onRequestPermissionsResult(
					this, 1, permissions, grantResults, new PermissionListener() {
						@Override
						public void onAllPermissionGranted() {
							WebViewCacheUtils.init(getApplication().getApplicationContext());
							X5Handler.initQbSdk(getApplication(), XinxinH5InitActivity.this);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to the permission manager without filtering by
		// request code.
		PermissionManager.getDefault().onActivityForResult(this, requestCode, resultCode, data);
	}
}
