/*
 * Shows a floating button as a PopupWindow over the host Activity and, after about three seconds
 * without interaction, switches it to a smaller style. startFloatView inflates the layout,
 * attaches the touch and click listeners, shows the window and starts a 100 ms Timer. A shared
 * Handler, passed to both listeners, receives integer codes that hide or reshow the button, track
 * whether the pop menu is open and on which side, and restore the normal style. State is shared
 * with the FloatViewOntouch singleton through its setters and its mScreenY field. setConfig must
 * run before startFloatView, or the menu and red dot see a null config.
 */
package com.zennolio.gamesdk.floatView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.net.model.LoginConfigBean;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.XxUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Used as a single lazily created instance; every Activity that calls startFloatView reuses the
 * same object and replaces its views.
 */
public class XxFloatView extends PopupWindow {

    /**
     * Host Activity; supplies resources, screen size, the UI thread and the parent view the window
     * is anchored to.
     */
    private Activity mContext;

    private View mParentView;

    /**
     * Root of the inflated layout; hiding it hides the button and the red dot together.
     */
    private View mFloatLayout;

    private ImageButton mFloatView;

    private ImageView mFloatRedDot;
    private FloatMenuOnClick mFloatViewOnClick;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Number of 100 ms ticks since the last startTimer; it drives the switch to the small style.
     */
    private int mCnt;

    private static XxFloatView mInstance;

    /**
     * Stays null unless setConfig ran first; initView reads it once to choose red dot visibility
     * and to build the click listener.
     */
    private LoginConfigBean.DataBean loginConfigBean;

    public static XxFloatView getInstance() {
        if (mInstance == null) {
            mInstance = new XxFloatView();
        }
        return mInstance;
    }

    //小球样式
    private boolean mIsFloatViewSmall;

    //PopupWindow popMenu显示的标识
    private boolean mIsPopMenuShow;

    //--------以下为popMenu左右的变量
    static final int POSITIONLEFT = 10026;  //在左侧
    static final int POSITIONRIGHT = 10022;  //在右侧
    /**
     * POSITIONLEFT and POSITIONRIGHT are also handled as Handler message codes, so they must not
     * clash with the other codes in handleMessage.
     */
    private int mPosition = POSITIONLEFT;
    //PopMenu是否显现在右侧的标记，默认为左侧
    private boolean isPopInRight = false;

    public void startFloatView(Activity context) {

        mContext = context;

        initView();

        //启动回收按钮（小球的样式）计时器
        startTimer();
    }

    public void setConfig(LoginConfigBean.DataBean loginConfigBean) {
        this.loginConfigBean = loginConfigBean;
    }


    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance; UI work in case 10021 is still moved to the UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10021:  // 恢复正常样式，重新启动小球变化timer
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //恢复正常样式
                            mFloatView.setBackground(getFloatNormal());
                            mFloatRedDot.setImageResource(XxUtils.addRInfo("drawable","xinxin_red_dot"));

                            if (isPopInRight) {

                                // Right-aligns the normal-size button: with a 1080 px screen and a
                                // 162 px content width, x becomes 918, and y keeps the touch
                                // handler's current mScreenY.
                                update(XxUtils.getScreenWidth(mContext) - getContentView().getWidth(),
                                        FloatViewOntouch.getInstance().mScreenY, -1, -1);
                            }
                        }
                    });

                    mIsFloatViewSmall = false;
                    //取消小球状态
                    FloatViewOntouch.getInstance().setIsFloatSmall(false);
                    startTimer();
                    break;

                case 10023:  // 取消小球变化的timer
                    cancelTimer();
                    break;

                case 10002:  // 隐藏悬浮球
                    mFloatLayout.setVisibility(View.GONE);
                    mFloatViewOnClick.setPopToHint(true);
                    break;

                case 10017:  // 重新显示悬浮球
                    if (!mIsFloatViewSmall) {
                        //未小球状态才启动
                        startTimer();
                    }

                    mFloatLayout.setVisibility(View.VISIBLE);
                    mFloatViewOnClick.setPopToHint(false);
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;

                case 10020:   // popMenu显示标识

                    mIsPopMenuShow = true;
                    FloatViewOntouch.getInstance().setIsPopShow(true);

                    cancelTimer();
                    break;

                case 10025:   // popMenu未显现的标识

                    mIsPopMenuShow = false;
                    FloatViewOntouch.getInstance().setIsPopShow(false);

                    startTimer();
                    break;

                case POSITIONLEFT:   // popmenu位于悬浮球的左侧
                    //PopMenu位于左侧
                    isPopInRight = false;
                    mFloatViewOnClick.setPosition(POSITIONLEFT);

                    startTimer();
                    break;

                case POSITIONRIGHT:   // popmenu位于悬浮球的右侧
                    //PopMenu位于右侧
                    isPopInRight = true;

                    mFloatViewOnClick.setPosition(POSITIONRIGHT);

                    startTimer();
                    break;
                case 10024:
                    FloatViewOntouch.getInstance().setIsPopShow(false);
                    break;

                default:
                    break;
            }
            // Runs after every message, so while the pop menu is open the shrink timer stays
            // stopped even when a side-change message has just restarted it.
            if (mIsPopMenuShow) {
                cancelTimer();
            }
        }
    };

    //第一次进游戏为true
    private boolean mIsFirLogin = true;

    private void initView() {
        mFloatLayout = LayoutInflater.from(mContext).inflate(XxUtils.addRInfo("layout", "xinxin_service_floatwindow"), null, false);

        mFloatView = mFloatLayout.findViewById(XxUtils.addRInfo("id", "img_floatwindows"));

        mFloatRedDot = mFloatLayout.findViewById(XxUtils.addRInfo("id","xinxin_red_dot_float"));

        mFloatView.setBackground(getFloatNormal());

        // The first child of the decor view is the anchor for showAtLocation; showPop does nothing
        // while it is null.
        mParentView = ((ViewGroup) mContext.getWindow().getDecorView()).getChildAt(0);
        mFloatViewOnClick = new FloatMenuOnClick(mContext, mHandler, mFloatView, mParentView,loginConfigBean);

        // Gives the touch singleton the same Handler and this window, so drags and taps report
        // through the codes handled above.
        FloatViewOntouch.getInstance().setTwFloatViewOntouch(mContext, mHandler, this);

        mFloatView.setOnTouchListener(FloatViewOntouch.getInstance());
        mFloatView.setOnClickListener(mFloatViewOnClick);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The content view must be set before showPop, which shows the window immediately.
        setContentView(mFloatLayout);

        showPop();

        if (loginConfigBean != null) {
            // The red dot is visible only when the config exists and its red_tip equals 1; any
            // other value or a null config hides it.
            if (loginConfigBean.getRed_tip() == 1) {
                mFloatRedDot.setVisibility(View.VISIBLE);
            } else {
                mFloatRedDot.setVisibility(View.GONE);
            }
        } else {
            mFloatRedDot.setVisibility(View.GONE);
        }
    }

    public void showPop() {
        //设置popwindow在悬浮球出现的位置
        int startY = 0;
        int startX = 0;

        // Skips showing when there is no anchor or the window is already up, so repeated calls do
        // not stack windows.
        if (mParentView != null && !isShowing()) {

            int num = XXHttpUtils.getIntFromMateData(mContext, "XINXIN_FLOATVIEW");
            XxBaseInfo.gFloatViewPosition = num;

            // Metadata value 2 starts the button at the right edge, halfway down, and passes the
            // same coordinates to the touch handler; for example, a 1080x1920 screen gives (1080,
            // 960).
            if (XxBaseInfo.gFloatViewPosition == 2) {
                startX = XxUtils.getScreenWidth(mContext);
                startY = XxUtils.getScreenHeight(mContext) / 2;

                FloatViewOntouch.getInstance().setmScreenX(XxUtils.getScreenWidth(mContext));
                FloatViewOntouch.getInstance().setmScreenY(XxUtils.getScreenHeight(mContext) / 2);
            }

            // On API 24 and above, unless the value is 1, the button is placed by its top-left
            // corner; otherwise it is centered vertically on the left edge at x = startX.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && XxBaseInfo.gFloatViewPosition != 1) {
                showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, startX, startY);

            } else {
                showAtLocation(mParentView, Gravity.LEFT, startX, 0);
            }
        }

    }


    @SuppressLint("NewApi")
    private void startTimer() {

        FloatViewOntouch.getInstance().setIsFloatSmall(false);

        mCnt = 0;

        // Cancels any running timer first, so only one countdown runs at a time.
        if (mTimer != null) {
            mTimer.cancel();
        }

        // The first call after creation only clears mIsFirLogin; later calls also tell the touch
        // handler that the timer has started.
        if (!mIsFirLogin) {
        //进入游戏之后第一次进行登录不进行sdk界面启动的监听，其他登录进行监听
            FloatViewOntouch.getInstance().isStartTimer(true);
        } else {
            mIsFirLogin = false;
        }

        final Timer timer = mTimer = new Timer();
        // Runs on the Timer thread every 100 ms from time 0, so mCnt reaches 28 after about 2.7 s
        // and 30 after about 2.9 s.
        timer.schedule(mTimerTask = new TimerTask() {

            @Override
            public void run() {
                mCnt++;

                if (mCnt == 28) {
                    //2.8s 后标记为小球状态
                    FloatViewOntouch.getInstance().setIsTimeGet(true);
                    FloatViewOntouch.getInstance().setIsFloatSmall(true);
                }
                if (mCnt >= 30) {
                    FloatViewOntouch.getInstance().setIsTimeGet(false);

                    // View changes are posted to the button's UI thread, because this task runs on
                    // a background Timer thread.
                    mFloatView.post(new Runnable() {
                        @Override
                        public void run() {
                            //设置小球样式的背景和红点
                            mFloatView.setBackground(getFloatNormalSmall());
                            mFloatRedDot.setImageResource(XxUtils.addRInfo("drawable", "xinxin_red_dot_small"));
                            mIsFloatViewSmall = true;

                            if (isPopInRight) {
                                //小球位于右侧时，重新计算位置使其贴住右边

                                getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                                // Leaves 80/162 of the content width on screen; with a 1080 px
                                // screen and a width of 162 px, x becomes 1000.
                                update(XxUtils.getScreenWidth(mContext) - (getContentView().getWidth() * 80 / 162),
                                        FloatViewOntouch.getInstance().mScreenY, -1, -1);
                            }
                        }
                    });

                    // Stops this timer after the first shrink, so it happens once until startTimer
                    // runs again.
                    timer.cancel();
                }
            }
        }, 0, 1000 / 10);
    }

    /**
     * Clears both the timer and its task and resets the tick count, so a later startTimer starts
     * counting from zero.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        mCnt = 0;
    }

    /**
     * Tears down the click listener before dismissing, resets the menu side to the left, then
     * clears the touch singleton's state and stops the timer.
     */
    public void onDestroyFloatView() {

        if (mFloatViewOnClick != null) {
            mFloatViewOnClick.destory();
        }

        if (isShowing()) {
            dismiss();
        }

        if (mFloatViewOnClick != null) {
            mFloatViewOnClick.setPosition(POSITIONLEFT);
        }
        mPosition = POSITIONLEFT;

        FloatViewOntouch.getInstance().setIsPopShow(false);
        FloatViewOntouch.getInstance().onDestory();

        cancelTimer();
    }
    public void hideRedDot(){
        if(mFloatRedDot!=null) {
            mFloatRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the normal-size drawable from the global flavor name; for ui_sanguo the
     * SDK_ENTER_BY_URL flag picks between two images, and unknown flavors use the default image.
     */
    public Drawable getFloatNormal() {
        Drawable floatIngame;
        Resources res = mContext.getResources();
        switch (XxBaseInfo.gFlavorName) {
            case "ui_sanguo":
                if(XxBaseInfo.SDK_ENTER_BY_URL){
                    floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "redpacket_xinxin_toolbar_normalbtn"));
                }else {
                    floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "slg_xinxin_toolbar_normalbtn"));
                }
                break;
            case "ui_maoxian":
                floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "mx_xinxin_toolbar_normalbtn"));
                break;
            case "ui_mori":
                floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "mr_xinxin_toolbar_normalbtn"));
                break;
            default:
                floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "xinxin_toolbar_normalbtn"));
                break;
        }
        return floatIngame;
    }

    /**
     * Mirrors getFloatNormal with the small-style drawables, which share the same names plus a
     * _left suffix, so flavors stay paired between the two styles.
     */
    public Drawable getFloatNormalSmall() {
        Resources res = mContext.getResources();
        Drawable floatIngame;
        switch (XxBaseInfo.gFlavorName) {
            case "ui_sanguo":
                if(XxBaseInfo.SDK_ENTER_BY_URL){
                    floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "redpacket_xinxin_toolbar_normalbtn_left"));
                }else {
                    floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "slg_xinxin_toolbar_normalbtn_left"));
                }
                break;
            case "ui_maoxian":
                floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "mx_xinxin_toolbar_normalbtn_left"));
                break;
            case "ui_mori":
                floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "mr_xinxin_toolbar_normalbtn_left"));
                break;
            default:
                floatIngame = res.getDrawable(XxUtils.addRInfo("drawable", "xinxin_toolbar_normalbtn_left"));
                break;
        }
        return floatIngame;
    }
}
