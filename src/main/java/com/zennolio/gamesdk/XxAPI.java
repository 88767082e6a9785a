/*
 * Entry point the game calls for the whole SDK flow. initSDK stores the result listener and
 * fetches the login config; login posts the device id, keeps the session and XxUser, and starts
 * the float view; pay, bindPhone and forceVerify need that user, and logout clears it. Every
 * request starts in post, which adds the shared app, channel, agent and site fields, and each
 * reply returns through a Callback's onNext or onError on the main thread. onResume and onPause
 * feed the log reporter and onDestroy removes the float view.
 */
package com.zennolio.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.callback.AuthenticationCallBack;
import com.zennolio.gamesdk.callback.BindPhoneCallBack;
import com.zennolio.gamesdk.floatView.XxFloatView;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.LoginConfigBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.logreport.DataReportUtils;
import com.zennolio.reportbus.ReportBus;
import com.zennolio.reportbus.async.observer.IMdidObserver;
import com.zennolio.reportbus.util.MilitaryBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 入口：初始化、登录、登出、支付、退出、角色上报、绑定手机与实名认证
 */
public class XxAPI {
    /**
     * Eager singleton; all its state lives in callBack and the static XxBaseInfo fields.
     */
    private static final XxAPI instance = new XxAPI();
    /**
     * Set only by initSDK; calling logout, pay or exit before it throws NullPointerException, as
     * do any login replies.
     */
    private XxSDKCallBack callBack;

    public static XxAPI getInstance() {
        return instance;
    }

    /**
     * login sends gOAId as it stands when login is called, so an OAID the observer delivers later
     * is not in that request.
     */
    public void onLauncherCreate(Activity activity) {
        // post reads gContext for the agent and site ids, so it has to be set before any request
        // is built.
        XxBaseInfo.gContext = activity;
        ReportBus.setMdidObserver(activity, new IMdidObserver() {
            @Override
            public void MdidValid(String oaid, String vaid, String aaid) {
                XxBaseInfo.gOAId = oaid;
            }
        });
    }

    public void onLauncherNewIntent(Intent intent) {
    }

    /**
     * Reports 0 through onInitResult when the request fails, otherwise the reply's ret, even when
     * its data is null.
     */
    public void initSDK(Activity activity, Bundle savedInstanceState, XxSDKCallBack callBack) {
        XxBaseInfo.gContext = activity;
        this.callBack = callBack;
        DataReportUtils.getDefault().initLogReport(activity);
        post(BaseService.getInstance().LOGIN_CONFIG(), "device_id", MilitaryBox.getDeviceId(activity))
                .execute(new Callback<LoginConfigBean>(LoginConfigBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        XxAPI.this.callBack.onInitResult(0);
                    }

                    @Override
                    protected void onNext(LoginConfigBean config) {
                        LoginConfigBean.DataBean data = config.getData();
                        if (data != null) {
                            XxFloatView.getInstance().setConfig(data);
                            try {
                                // Session switch and time go to the log reporter only when data is
                                // present; a JSON failure is just printed, so onInitResult still
                                // fires.
                                DataReportUtils.getDefault().onReport("SDK_SESSION_SWITCH", new JSONObject()
                                        .put("SDK_SESSION_SWITCH", data.isSDK_SESSION_SWITCH())
                                        .put("SDK_SESSION_TIME", data.getSDK_SESSION_TIME()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        XxAPI.this.callBack.onInitResult(config.getRet());
                    }
                });
    }

    /**
     * 设备登录：每台设备一个账号
     */
    public void login(final Activity activity) {
        post(BaseService.getInstance().LOGIN(), "device_id", MilitaryBox.getDeviceId(activity))
                .addParams("oaid", XxBaseInfo.gOAId)
                .execute(new Callback<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        DataReportUtils.getDefault().onRegisterErrorReport(code, msg);
                        callBack.onLoginResult(null, false);
                    }

                    @Override
                    protected void onNext(LoginReturn result) {
                        // A reply that parsed but has ret other than 1 goes through onError with
                        // the server's code and message, so it is logged as a register error and
                        // the game gets onLoginResult(null, false).
                        if (result.getRet() != 1) {
                            onError(result.getRet(), result.getMsg());
                            return;
                        }
                        // Raw reply kept as the session before the user is published; logout
                        // clears both.
                        XxBaseInfo.gSessionObj = result;
                        XxUser user = new XxUser(result.getUid(), result.getUname(), result.getToken());
                        XXSDK.getInstance().setUser(user);
                        // A registration is reported only when isNew is 1, and always before the
                        // login report.
                        if (result.getIsNew() == 1) {
                            DataReportUtils.getDefault().onRegisterReport(result);
                        }
                        DataReportUtils.getDefault().onLoginReport(result);
                        // startFloatView runs before onLoginResult, so the float view is already
                        // up when the game hears of success.
                        XxFloatView.getInstance().startFloatView(activity);
                        callBack.onLoginResult(user, true);
                    }
                });
    }

    /**
     * Clears the user and session at once and reports 8 without any request; the float menu's
     * switch-account item also ends up here.
     */
    public void logout(Activity activity) {
        XXSDK.getInstance().setUser(null);
        XxBaseInfo.gSessionObj = null;
        XxFloatView.getInstance().onDestroyFloatView();
        DataReportUtils.getDefault().onLogoutResult();
        callBack.onLogoutResult(8);
    }

    /**
     * 下单；计费服务回应未支付时结果为 11
     */
    public void pay(Activity activity, final XXPayParams params) {
        // Reported before the login check, so a pay attempt with no user is still logged.
        DataReportUtils.getDefault().onOrderReport(params);
        XxUser user = XXSDK.getInstance().getUser();
        // With no user there is no uid or token to send, so the result is 11 and no request goes
        // out.
        if (user == null) {
            callBack.onPayResult(11);
            return;
        }
        // Price goes out through String.valueOf, so 6.0f is sent as "6.0"; orderID, buyNum,
        // serverName and roleName are not sent.
        post(BaseService.getInstance().PAY(), "uid", user.getUserID())
                .addParams("token", user.getToken())
                .addParams("server_id", params.getServerId())
                .addParams("role_id", params.getRoleId())
                .addParams("product_id", params.getProductId())
                .addParams("product_name", params.getProductName())
                .addParams("money", String.valueOf(params.getPrice()))
                .addParams("extension", params.getExtension())
                .execute(new Callback<OrderReturn>(OrderReturn.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        callBack.onPayResult(11);
                    }

                    @Override
                    protected void onNext(OrderReturn order) {
                        // On ret 1 the server's order id is copied into params before onPayReport,
                        // so the report carries it.
                        if (order.getRet() == 1) {
                            params.setOrderID(order.order_id);
                            DataReportUtils.getDefault().onPayReport(params, false);
                        }
                        // The game receives 11 whether or not ret is 1.
                        callBack.onPayResult(11);
                    }
                });
    }

    /**
     * Answers at once with true; no dialog or request.
     */
    public void exit(Activity activity) {
        callBack.onExitResult(true);
    }

    /**
     * Nothing goes to the server here, only to the log reporter. An empty or null dataType becomes
     * 0, and anything else goes through Integer.parseInt, so "abc" throws NumberFormatException to
     * the caller.
     */
    public void submitData(String dataType, String serverId, String serverName, String userId, String roleId,
                           String roleName, String roleLevel, String moneyNum, String eventType,
                           String additionalParameters, String roleCareer, String roleSex, String roleCreateTime,
                           String fight, String vipLevel) {
        DataReportUtils.getDefault().onSubmitExtendDataReport(new XXUserExtraData(
                TextUtils.isEmpty(dataType) ? 0 : Integer.parseInt(dataType), serverId, serverName, userId, roleId,
                roleName, roleLevel, moneyNum, eventType, additionalParameters, roleCareer, roleSex, roleCreateTime,
                fight, vipLevel));
    }

    /**
     * One field sent as phone; a missing user, a cancel, a failed request or any ret other than 1
     * all end in bindPhoneError.
     */
    public void bindPhone(Activity activity, final BindPhoneCallBack callBack) {
        inputDialog(activity, "绑定手机", new String[]{"手机号"}, BaseService.getInstance().BIND_PHONE(),
                new String[]{"phone"}, new Answer() {
                    @Override
                    public void onAnswer(boolean success, int code, String msg) {
                        if (success) callBack.bindPhoneSucc(code, msg);
                        else callBack.bindPhoneError(code, msg);
                    }
                });
    }

    /**
     * Two fields sent as real_name and id_card in that order, because inputDialog pairs hints with
     * keys by index.
     */
    public void forceVerify(Activity activity, final AuthenticationCallBack callBack) {
        inputDialog(activity, "实名认证", new String[]{"姓名", "身份证号"}, BaseService.getInstance().REAL_NAME(),
                new String[]{"real_name", "id_card"}, new Answer() {
                    @Override
                    public void onAnswer(boolean success, int code, String msg) {
                        if (success) callBack.realNameAuthenticatSucc(code, msg);
                        else callBack.realNameAuthenticatError(code, msg);
                    }
                });
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    /**
     * onResume and onPause only forward to the log reporter.
     */
    public void onResume() {
        DataReportUtils.getDefault().onResumeReport();
    }

    public void onPause() {
        DataReportUtils.getDefault().onPauseReport();
    }

    public void onStop() {
    }

    /**
     * Only the float view is torn down; callBack and the user stay set.
     */
    public void onDestroy() {
        XxFloatView.getInstance().onDestroyFloatView();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Starts every SDK request with the shared fields plus one caller-chosen pair. agent_id and
     * site_id are re-read from meta-data through gContext on each call, and a later addParams with
     * the same key replaces the earlier value.
     */
    private static XxHttpUtils.PostRequest post(String url, String key, String value) {
        Context context = XxBaseInfo.gContext;
        return XxHttpUtils.getInstance().post().url(url)
                .addParams("appid", XxBaseInfo.gAppId)
                .addParams("channel", XxBaseInfo.gChannelId)
                .addParams("agent_id", CommonFunctionUtils.getAgentId(context))
                .addParams("site_id", CommonFunctionUtils.getSiteId(context))
                .addParams(key, value);
    }

    /**
     * Folds each two-method callback interface into one success flag, so one dialog serves both
     * bind phone and real-name.
     */
    private interface Answer {
        void onAnswer(boolean success, int code, String msg);
    }

    /**
     * 输入框弹窗，确定后把输入连同登录用户发到 url；取消或未登录为失败
     */
    private void inputDialog(Activity activity, String title, String[] hints, final String url, final String[] keys,
                             final Answer answer) {
        // The user is captured when the dialog opens, so a logout while it is showing still sends
        // the old uid and token.
        final XxUser user = XXSDK.getInstance().getUser();
        if (user == null) {
            // Code -1 here, while cancel reports 0.
            answer.onAnswer(false, -1, "未登录");
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // One EditText per hint; inputs[i] is later sent under keys[i], so keys must not be longer
        // than hints or the send loop throws ArrayIndexOutOfBoundsException.
        final EditText[] inputs = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            inputs[i] = new EditText(activity);
            inputs[i].setHint(hints[i]);
            layout.addView(inputs[i]);
        }
        // Back and outside touches do not close it, so the user must pick 确定 or 取消.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XxHttpUtils.PostRequest request = post(url, "uid", user.getUserID()).addParams("token", user.getToken());
                        for (int i = 0; i < keys.length; i++) {
                            // Input is trimmed, and an empty field is still sent as an empty
                            // string with no local check.
                            request.addParams(keys[i], inputs[i].getText().toString().trim());
                        }
                        request.execute(new Callback<BaseData>(BaseData.class) {
                            @Override
                            protected void onError(int code, String msg) {
                                answer.onAnswer(false, code, msg);
                            }

                            @Override
                            protected void onNext(BaseData data) {
                                // Success means ret 1; any other ret reaches the callback as the
                                // error code, with the server's message.
                                answer.onAnswer(data.getRet() == 1, data.getRet(), data.getMsg());
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer.onAnswer(false, 0, "取消");
                    }
                })
                .show();
    }

    /**
     * Order reply: BaseData's ret and msg plus order_id, which pay reads directly since it has no
     * getter.
     */
    static class OrderReturn extends BaseData {
        String order_id;
    }
}
