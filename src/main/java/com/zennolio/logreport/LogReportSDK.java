/*
 * Reports game lifecycle, registration, login, role and payment events to the AppLog analytics
 * library, with a server rule check deciding whether each event is sent. initLogReport must run
 * first: it reads the jrtt_appiid string resource and, only when that is non-empty, stores the
 * context and starts AppLog. Register, login, role and pay events first POST to the TT_REPORT_RULE
 * endpoint. Only when the reply allows it does the callback fire the matching GameReportHelper
 * event and, for some types, a signed confirmation through postXinxinToutiao. jrttAppId and
 * mContext are the shared state that gates these paths.
 */
package com.zennolio.logreport;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.net.utilss.MD5;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.gamesdk.utils.XxUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReportSDK extends LogReportAdapter {

    /**
     * Empty means reporting is off; the gated methods test it with TextUtils.isEmpty before doing
     * any work.
     */
    private String jrttAppId = "";
    /**
     * Assigned only after a non-empty app id is found, so null here also means AppLog.init never
     * ran; the resume and pause forwards rely on that.
     */
    private Context mContext;

    @Override
    public void initLogReport(Context context) {
        // getIdentifier returns 0 when no string resource of that name exists, so a missing
        // resource leaves jrttAppId empty instead of making getString throw
        // Resources.NotFoundException.
        if (context.getResources().getIdentifier("jrtt_appiid", "string", context.getPackageName()) > 0) {
            jrttAppId = context.getString(XxUtils.addRInfo(context, "string", "jrtt_appiid"));
        } else {
            jrttAppId = "";
        }
        Log.i("xinxin", "LogReportSDK :jrttAppId=" + jrttAppId);
        // Returning here leaves mContext null and skips AppLog.init, which disables every later
        // gated report.
        if (TextUtils.isEmpty(jrttAppId)) {
            return;
        }
        mContext = context;
        // The site id is the second InitConfig argument, alongside the app id.
        final String sitId = CommonFunctionUtils.getSiteId(context);
        Log.i("xinxin", "LogReportSDK :sitId=" + sitId);
        InitConfig config = new InitConfig(jrttAppId, sitId);
        config.setUriConfig(0);
        // Sends the library's internal log lines to logcat under the TeaLog tag, appending the
        // throwable's message when one is given.
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                Log.i("TeaLog", s + (throwable == null ? "" : ", " + throwable.getMessage()));
            }
        });
        config.setEnablePlay(true);
        config.setAutoStart(true);
        AppLog.init(context, config);
        // A resume is reported right after init, so the session starts now instead of at the next
        // onResumeReport call.
        AppLog.onResume(context);
        Log.i("xinxin", "LogReportSDK: init succ");
    }

    @Override
    public void onResumeReport() {
        // mContext stays null when init was skipped, so this null check stands in for the app-id
        // check.
        if (mContext != null) {
            AppLog.onResume(mContext);
        }
    }

    @Override
    public void onPauseReport() {
        if (mContext != null) {
            AppLog.onPause(mContext);
        }
    }

    @Override
    public void onRegisterReport(LoginReturn loginReturn) {
        if (TextUtils.isEmpty(jrttAppId)) {
            return;
        }
        // Type "1" is the register rule; the uid travels in the ext slot of toutiaoReg, and the
        // server reply decides whether the register event is sent.
        toutiaoReg("1", loginReturn.getUid(), loginReturn.getUname());
        Log.i("xinxin", "LogReportSDK onRegisterReport");
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {
        if (TextUtils.isEmpty(jrttAppId)) {
            return;
        }
        // Unlike onRegisterReport, a null loginReturn returns quietly here.
        if (loginReturn == null) {
            return;
        }
        Log.i("xinxin", "LogReportSDK install_id:" + AppLog.getIid());
        LogUtil.i("loginReturn.getIsNew()=" + loginReturn.getIsNew() + " name:" + loginReturn.getUname());
        // Type "2" lets the server's is_report_reg flag also trigger a register event before the
        // login event; see the callback in toutiaoReg.
        toutiaoReg("2", loginReturn.getUid(), loginReturn.getUname());
    }

    @Override
    public void onOrderReport(final XXPayParams mPayParams) {
        Log.i("xinxin", "LogReportSDK onOrderReport");
    }

    @Override
    public void onRegisterErrorReport(int errorCode, String errorMsg) {
        if (TextUtils.isEmpty(jrttAppId)) {
            return;
        }
        Log.i("xinxin", "LogReportSDK onRegisterErrorReport");
    }

    @Override
    public void onPayReport(final XXPayParams mPayParams, final boolean isSuc) {
        if (TextUtils.isEmpty(jrttAppId)) {
            return;
        }
        // Username comes from the signed-in XXSDK user, falls back to the session object, and
        // stays empty when neither exists.
        String username = "";
        if (XXSDK.getInstance().getUser() != null) {
            username = XXSDK.getInstance().getUser().getUsername();
        } else {
            if (XxBaseInfo.gSessionObj != null) {
                username = XxBaseInfo.gSessionObj.getUname();
            }
        }
        Log.i("xinxin", "pay----------onPayReport");
        // Pay reports build their own rule request instead of using toutiaoReg: type 5, from 5,
        // and an ext JSON made by string concatenation in the form
        // {"money":<price>,"order_id":"<order id>"}.
        XxHttpUtils.getInstance()
                .post()
                .url(BaseService.getInstance().TT_REPORT_RULE())
                .addParams("game_id", XxBaseInfo.gAppId)
                .addParams("agent_id", CommonFunctionUtils.getAgentId(XxBaseInfo.gContext))
                .addParams("site_id", CommonFunctionUtils.getSiteId(XxBaseInfo.gContext))
                .addParams("type", "5")
                .addParams("user_name", username)
                .addParams("from", "5")
                .addParams("ext", "{\"money\":" + mPayParams.getPrice() + ",\"order_id\":\"" + mPayParams.getOrderID() + "\"}")
                .build()
                .execute(new com.zennolio.gamesdk.net.http.Callback<ReportContrlBean>(ReportContrlBean.class) {

                    @Override
                    protected void onError(int code, String msg) {
                        Log.i("xinxin", "postXinxin msg:" + msg);
                    }

                    @Override
                    protected void onNext(ReportContrlBean data) {
                        Log.i("xinxin", "postXinxin data:" + data.toString());
                        // ret must be 1 and report must be non-zero; any other reply means the
                        // server declined the event, so nothing reaches AppLog.
                        if (data.getRet() != 1 || data.getData().getReport() == 0) {
                            return;
                        }
                        // Any exception here, such as a money value that does not parse, also
                        // skips the confirmation post after the purchase event.
                        try {
                            Log.i("xinxin", "pay----------price:" + Double.valueOf(mPayParams.getPrice()).intValue());
                            // The amount sent to AppLog is the server-returned ext money truncated
                            // to int, not the local price, e.g. 6.99 becomes 6; the product name
                            // fills both the name and type arguments.
                            GameReportHelper.onEventPurchase(mPayParams.getProductName(), mPayParams.getProductName(), mPayParams.getProductId(), mPayParams.getBuyNum(), "payChannel", "RMB", isSuc, Double.valueOf(data.getData().getExt().getMoney()).intValue());
                            postXinxinToutiao("5", "{\"money\":" + mPayParams.getPrice() + ",\"order_id\":\"" + mPayParams.getOrderID() + "\"}");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onSimulatePayReport(String cpOrderId, boolean isSuc) {
        // Sends a fixed purchase of one unit worth 1 with no app-id guard and no rule request,
        // then posts the same type 5 confirmation using the given order id.
        Log.i("xinxin", "onSimulatePayReport");
        if (mContext != null) {
            Toast.makeText(mContext, "模拟上报成功", Toast.LENGTH_SHORT).show();
        }
        GameReportHelper.onEventPurchase("钻石", "钻石", "111111", 1, "payChannel", "RMB", isSuc, 1);
        postXinxinToutiao("5", "{\"money\":" + 1 + ",\"order_id\":\"" + cpOrderId + "\"}");
    }


    @Override
    public void onSubmitExtendDataReport(XXUserExtraData extraData) {
        if (TextUtils.isEmpty(jrttAppId)) {
            return;
        }
        String username = "";
        if (XXSDK.getInstance().getUser() != null) {
            username = XXSDK.getInstance().getUser().getUsername();
        } else {
            if (XxBaseInfo.gSessionObj != null) {
                username = XxBaseInfo.gSessionObj.getUname();
            }
        }
        // Data type 2 posts a type 3 rule request with an empty ext. Type 4 posts type 4 with the
        // level as JSON, e.g. level 35 gives {"role_level":35}. Other data types send nothing.
        if (extraData.getDataType() == 2) {
            // 创角
            toutiaoReg("3", "", username);
        }

        if (extraData.getDataType() == 4) {
            toutiaoReg("4", "{\"role_level\":" + extraData.getRoleLevel() + "}", username);
        }
    }

    @Override
    public void initDataReport(Application context) {
    }

    /**
     * Posts a rule request for the given type, then fires the matching GameReportHelper event in
     * the callback only when the server allows it. type selects the branch, and ext is sent as
     * given and reused by types 3 and 4.
     */
    private void toutiaoReg(final String type, final String ext, final String username) {
        if (TextUtils.isEmpty(jrttAppId)) {
            return;
        }
        XxHttpUtils.getInstance()
                .post()
                .url(BaseService.getInstance().TT_REPORT_RULE())
                .addParams("game_id", XxBaseInfo.gAppId)
                .addParams("agent_id", CommonFunctionUtils.getAgentId(XxBaseInfo.gContext))
                .addParams("site_id", CommonFunctionUtils.getSiteId(XxBaseInfo.gContext))
                .addParams("type", type)
                .addParams("ext", ext)
                .addParams("user_name", username)
                .build()
                .execute(new com.zennolio.gamesdk.net.http.Callback<ReportContrlBean>(ReportContrlBean.class) {

                    // Errors are dropped without logging, so a failed rule request reports
                    // nothing.
                    @Override
                    protected void onError(int code, String msg) {
                    }

                    @Override
                    protected void onNext(ReportContrlBean data) {
                        Log.i("xinxin", "postXinxin data:" + data.toString());
                        Log.i("xinxin", "postXinxin data.getData():" + data.getData().toString());
                        Log.i("xinxin", "postXinxin data.getData().getReport():" + data.getData().getReport());
                        if (data.getRet() != 1 || data.getData().getReport() == 0) {
                            return;
                        }
                        //type '注册类型：1游戏注册，2游戏登陆, 3创建角色, 4游戏升级 5充值'
                        if (type.equals("1")) {
                            Log.i("xinxin", "上报注册====" + data.toString());
                            GameReportHelper.onEventRegister("XinxinRegister", true);
                            postXinxinToutiao("1", "Register");
                        }
                        if (type.equals("2")) {
                            // For a login, is_report_reg equal to 1 adds a register event and a
                            // register confirmation before the login event, so one login can
                            // produce both.
                            if (data.getData().getIs_report_reg() == 1) {
                                //新用户注册
                                Log.i("xinxin", "上报注册2====" + data.toString());
                                GameReportHelper.onEventRegister("XinxinRegister", true);
                                postXinxinToutiao("1", "Register");
                            }
                            Log.i("xinxin", "上报登录====" + data.toString());
                            GameReportHelper.onEventLogin("xinxinLogin", true);
                        }
                        if (type.equals("3")) {
                            Log.i("xinxin", "上报创角====" + data.toString());
                            GameReportHelper.onEventCreateGameRole(ext);
                        }
                        if (type.equals("4")) {
                            Log.i("xinxin", "上报升级====" + data.toString());
                            try {
                                // ext is parsed again to read role_level; optInt gives 0 when the
                                // key is absent, and a parse failure is caught so the confirmation
                                // post below still runs.
                                GameReportHelper.onEventUpdateLevel(new JSONObject(ext).optInt("role_level"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            postXinxinToutiao("4", ext);
                        }
                    }
                });
    }


    /**
     * Confirms an already-reported event to TT_REPORT_SUCCESS. The sign is the MD5 of a fixed
     * prefix followed by the Unix time in seconds, and that same time string is sent with it.
     */
    private void postXinxinToutiao(String type, String ext) {
        if (TextUtils.isEmpty(jrttAppId)) {
            return;
        }
        // Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
        String time = "" + System.currentTimeMillis() / 1000;
        final String key = "YOUR_SIGN_KEY" + time;
        String key_md5 = MD5.getMD5String(key);
        // Unlike the pay and role paths, the username here comes only from the session object and
        // is empty without one.
        String username = "";
        if (XxBaseInfo.gSessionObj != null) {
            username = XxBaseInfo.gSessionObj.getUname();
        }
        XxHttpUtils.getInstance()
                .post()
                .url(BaseService.getInstance().TT_REPORT_SUCCESS())
                .addParams("user_name", username)
                .addParams("ext", ext)
                .addParams("time", time)
                .addParams("sign", key_md5)
                .addParams("type", type)
                .build()
                .execute(new com.zennolio.gamesdk.net.http.Callback<BaseData>(BaseData.class) {

                    @Override
                    protected void onError(int code, String msg) {
                        // Both outcomes are only logged; nothing is retried.
                        Log.i("xinxin", "postXinxin msg:" + msg);
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        Log.i("xinxin", "postXinxin data:" + data.toString());
                    }
                });
    }

}
