/*
 * Lets JavaScript in a WebView page drive the game SDK and read data back through a set of bridge
 * methods. Some methods forward the page's request to the SDK singleton on the UI thread: logout,
 * payment, role reporting, and phone binding or real-name verification. Others answer by building
 * a "javascript:callback('value')" URL, where the page names the function, and handing it to
 * mWebview.loadwebUrl inside a Runnable passed to mWebview.postR. Every method shares the Activity
 * and web view given to the constructor, and pay also writes the jsonObject field.
 */
package com.zennolio.gamesdk.webview.js;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.callback.AuthenticationCallBack;
import com.zennolio.gamesdk.callback.BindPhoneCallBack;
import com.zennolio.gamesdk.net.net.NetworkCheck;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.statistics.util.Util;
import com.zennolio.gamesdk.utils.MobileInfoUtil;
import com.zennolio.gamesdk.utils.SystemUtil;
import com.zennolio.gamesdk.webview.inter.IWebview;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJs {
    /**
     * Used both to hop onto the main thread with runOnUiThread and as the context for most SDK
     * calls.
     */
    Activity mActivity;
    private IWebview mWebview;


    public WebJs(Activity mActivity, IWebview webview) {
        this.mActivity = mActivity;
        mWebview = webview;
    }

    /**
     * Written only by pay and replaced on every payment, so it holds whatever payload was parsed
     * last.
     */
    private JSONObject jsonObject;

    // 登出SDK
    @JavascriptInterface
    public void switchUser() {
        Log.i("xinxin", "game logout");

        // WebView calls @JavascriptInterface methods on a background thread, not the main thread,
        // so SDK work that may show UI is posted to the Activity's UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XxAPI.getInstance().logout(mActivity);

            }
        });

    }

    @JavascriptInterface
    public void getLoginToken(final String callback) {
        // Falls back to an empty string when there is no logged-in user or the token is null, so
        // the page callback always receives a string argument.
        String loginToken = "";
        if (XXSDK.getInstance().getUser() != null) {
            loginToken = XXSDK.getInstance().getUser().getToken() == null ? "" : XXSDK.getInstance().getUser().getToken();
        }
        final String finalToken = loginToken;
        mWebview.postR(new Runnable() {
            @Override
            public void run() {
                Log.i("xinxin", "callback:" + callback);
                // For example, a callback "onToken" and a token "abc" produce the URL
                // javascript:onToken('abc'), which calls that page function with the token.
                mWebview.loadwebUrl("javascript:" + callback + "('" + finalToken + "')");
            }
        });
    }

    @JavascriptInterface
    public void getDeviceInfo(final String callback) {
        try {
            String networkType;
            // Maps the numeric state from NetworkCheck to a label: 0 is no network, 1 is wifi, 2
            // to 4 are the cellular generations, and any other value becomes "unknow".
            switch (NetworkCheck.getNetworkState(mActivity)) {
                case 0:
                    networkType = "no_net";
                    break;
                case 1:
                    networkType = "wifi";
                    break;
                case 2:
                    networkType = "2g";
                    break;

                case 3:
                    networkType = "3g";
                    break;

                case 4:
                    networkType = "4g";
                    break;
                default:
                    networkType = "unknow";
                    break;
            }
            //设备型号
            String model = "";
            //手机品牌
            String devicebrand = "";
            // 系统版本
            String version = "";
            // Each value is URL-encoded as UTF-8, so "Pixel 7" becomes "Pixel+7". If the charset
            // lookup throws, any field not yet encoded keeps its empty default.
            try {
                model = URLEncoder.encode(SystemUtil.getSystemModel(), "utf-8");
                devicebrand = URLEncoder.encode(SystemUtil.getDeviceBrand(), "utf-8");
                version = URLEncoder.encode(SystemUtil.getSystemVersion(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("xinxin", "编码异常");

            }

            // The keys here match names that GameParam also sends, such as mnos, devicebrand,
            // model, systemversion, uuid and resolution.
            Map map = new HashMap();

            map.put("mnos", networkType);

            map.put("devicebrand", devicebrand);
            map.put("model", model);
            map.put("systemversion", version);
            map.put("uuid", Util.getDeviceParams(XxBaseInfo.gContext));
            map.put("oaid", XxBaseInfo.gOAId);
            map.put("resolution", MobileInfoUtil.getScreenResolution(mActivity));
            // The map becomes one JSON object, and its string form is placed inside single quotes
            // in the callback URL.
            final JSONObject json = new JSONObject(map);


            Log.i("xinxin1", "getDeviceInfo:" + callback + ":" + json.toString());
            mWebview.postR(new Runnable() {
                @Override
                public void run() {
                    mWebview.loadwebUrl("javascript:" + callback + "('" + json.toString() + "')");
                }
            });
        } catch (Exception e) {
            // Any failure while collecting the values is only logged, and the page callback is
            // never invoked in that case.
            Log.e("xinxin1", "getDeviceInfo:" + e.getMessage());
            e.printStackTrace();
        }


    }


    // GAME SDK 支付
    @JavascriptInterface
    public void pay(final String payData) {
        Log.i("xinxin", "支付参数 , " + payData);
        // A null or empty payload shows a toast and returns before anything reaches the SDK.
        if (TextUtils.isEmpty(payData)) {
            ToastUtils.toastShow(mActivity, "支付参数有误，请重新下单");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                XXPayParams xxPayParams = new XXPayParams();

                try {
                    // getString throws JSONException when a key is missing, so the payload must
                    // carry all nine keys. If one is absent, the user sees a toast and no payment
                    // starts.
                    jsonObject = new JSONObject(payData);
                    xxPayParams.setServerId(jsonObject.getString("srvri"));
                    xxPayParams.setServerName(jsonObject.getString("srvrN"));
                    xxPayParams.setExtension(jsonObject.getString("ext"));
                    xxPayParams.setProductId(jsonObject.getString("prdti"));
                    xxPayParams.setProductName(jsonObject.getString("prdtN"));
                    xxPayParams.setProductDesc(jsonObject.getString("prdtD"));
                    xxPayParams.setRoleId(jsonObject.getString("rli"));
                    xxPayParams.setRoleName(jsonObject.getString("rlN"));
                    // The price arrives as a string and is parsed to a float, so "6.00" becomes
                    // 6.0f.
                    xxPayParams.setPrice(Float.parseFloat(jsonObject.getString("oiM")));
                    Log.i("xinxin", "class xinAnd method pay , " + xxPayParams.toString());
                    // Uses the global XxBaseInfo.gContext cast to Activity, not mActivity. That
                    // global must hold an Activity when payment starts.
                    XxAPI.getInstance().pay((Activity) XxBaseInfo.gContext, xxPayParams);//支付
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("xinxin", "class xinAnd method pay , " + e.toString());
                    ToastUtils.toastShow(mActivity, "支付参数有误:" + e.toString());
                }


            }
        });

    }


    // 将H5上报的角色数据提交给SDK
    @JavascriptInterface
    public void reportUserInfo(final String userinfo) {
        Log.i("xinxin", "userinfo = " + userinfo.toString());

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jsonObject = new JSONObject(userinfo);
                    // optString returns "" for an absent key, so missing fields reach submitData
                    // as empty strings. Only a malformed JSON string stops the report, and that
                    // failure is only printed.
                    String dataType = jsonObject.optString("dataType");
                    String serverId = jsonObject.optString("serverID");
                    String serverName = jsonObject.optString("serverName");
                    String userId = jsonObject.optString("userId");
                    String roleId = jsonObject.optString("roleID");
                    String roleName = jsonObject.optString("roleName");
                    String roleLevel = jsonObject.optString("roleLevel");
                    String moneyNum = jsonObject.optString("moneyNum");
                    String eventType = jsonObject.optString("event_type");
                    String additionalParameters = jsonObject.optString("additional_parameters");
                    String roleCareer = jsonObject.optString("role_career");
                    String roleSex = jsonObject.optString("role_sex");
                    String roleCreateTime = jsonObject.optString("role_create_time");
                    String fight = jsonObject.optString("fight");
                    String vipLevel = jsonObject.optString("vip_level");

                    // submitData takes its arguments by position, so this order must match its
                    // parameter list exactly.
                    XxAPI.getInstance().submitData(dataType, serverId, serverName, userId, roleId, roleName,
                            roleLevel, moneyNum, eventType, additionalParameters, roleCareer, roleSex, roleCreateTime,
                            fight, vipLevel);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @JavascriptInterface
    public void forceVerify(final String type, final String callback) {
        Log.i("xinxin", "forceVerify");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null type, or any value other than "phone" or "realname", does nothing, and
                // the page callback never fires.
                if (type == null)
                    return;
                if (type.equals("phone")) {

                    XxAPI.getInstance().bindPhone(mActivity, new BindPhoneCallBack() {
                        @Override
                        public void bindPhoneSucc(int code, String msg) {
                            // Sends "phone:1" on success and "phone:0" on error, and the SDK's
                            // code and message are not passed on.
                            loadJs(callback, "phone" + ":" + 1);
                        }

                        @Override
                        public void bindPhoneError(int code, String msg) {
                            loadJs(callback, "phone" + ":" + 0);

                        }
                    });

                } else if (type.equals("realname")) {

                    XxAPI.getInstance().forceVerify(mActivity, new AuthenticationCallBack() {
                        @Override
                        public void realNameAuthenticatSucc(int code, String msg) {
                            // On success the SDK's own code is passed through, so code 1 gives
                            // "realname:1". On error the page always gets "realname:0".
                            loadJs(callback, "realname" + ":" + code);
                        }

                        @Override
                        public void realNameAuthenticatError(int code, String msg) {
                            loadJs(callback, "realname" + ":" + 0);
                        }
                    });

                }
            }
        });

    }


    /**
     * Shared reply path for the verification callbacks. It wraps typename in single quotes, as the
     * other replies do. The try only covers handing the Runnable to postR, not the later
     * loadwebUrl call.
     */
    private void loadJs(final String callback, final String typename) {
        try {
            mWebview.postR(new Runnable() {
                @Override
                public void run() {
                    mWebview.loadwebUrl("javascript:" + callback + "('" + typename + "')");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
