/*
 * Lazily created singleton touch listener; setTwFloatViewOntouch must supply the activity, handler
 * and float view before touches arrive. Down records the raw point and window position, a move
 * past the touch slop drags the window, and up snaps it to the nearer edge. Taps return false so
 * the click listener opens the menu.
 */
package com.zennolio.gamesdk.floatView;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zennolio.gamesdk.utils.XxUtils;

/**
 * 悬浮球拖动：拖动时移动 PopupWindow，松手贴到较近的一侧；按到小球时恢复正常样式；轻点交给点击事件
 */
public class FloatViewOntouch implements View.OnTouchListener {
    private static FloatViewOntouch mInstance;

    private Activity mContext;
    private Handler mHandler;
    private XxFloatView mFloatView;

    /**
     * Window position used as the drag origin; drag and snap write it, and the setters let the
     * owner set or reset it.
     */
    public int mScreenX;
    public int mScreenY;
    private float mDownRawX, mDownRawY;
    private int mDownX, mDownY;
    private boolean mIsDragging;

    private boolean mIsFloatSmall;
    private boolean mIsPopShow;
    private boolean mIsTimeGet;
    private boolean mIsStartTimer;

    public static FloatViewOntouch getInstance() {
        if (mInstance == null) {
            mInstance = new FloatViewOntouch();
        }
        return mInstance;
    }

    public void setTwFloatViewOntouch(Activity context, Handler handler, XxFloatView floatView) {
        mContext = context;
        mHandler = handler;
        mFloatView = floatView;
    }

    public void setIsFloatSmall(boolean isFloatSmall) {
        mIsFloatSmall = isFloatSmall;
    }

    public void setIsPopShow(boolean isPopShow) {
        mIsPopShow = isPopShow;
    }

    /** 小球计时已到（2.8s） */
    public void setIsTimeGet(boolean isTimeGet) {
        mIsTimeGet = isTimeGet;
    }

    public void isStartTimer(boolean isStartTimer) {
        mIsStartTimer = isStartTimer;
    }

    public void setmScreenX(int screenX) {
        mScreenX = screenX;
    }

    public void setmScreenY(int screenY) {
        mScreenY = screenY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = mScreenX;
                mDownY = mScreenY;
                mIsDragging = false;
                // Sent on every press in that state, before it is known whether the touch is a tap
                // or a drag.
                if (mIsFloatSmall || mIsTimeGet) {
                    mHandler.sendEmptyMessage(10021);
                    mHandler.sendEmptyMessage(10023);
                }
                // Returning false lets the view's own touch handling see the press, so a tap can
                // still become a click.
                return false;
            case MotionEvent.ACTION_MOVE:
                // With a slop of 16, a 10-pixel wobble stays a tap and a 20-pixel move starts a
                // drag.
                int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
                float dx = event.getRawX() - mDownRawX, dy = event.getRawY() - mDownRawY;
                // Once dragging, movement continues even back inside the slop; no drag starts
                // while the menu is shown.
                if (!mIsPopShow && (mIsDragging || Math.abs(dx) > slop || Math.abs(dy) > slop)) {
                    mIsDragging = true;
                    mHandler.sendEmptyMessage(10023);
                    // Offsets are measured from the down position, not the previous move, so
                    // rounding does not build up.
                    mScreenX = mDownX + (int) dx;
                    mScreenY = mDownY + (int) dy;
                    mFloatView.update(mScreenX, mScreenY, -1, -1);
                }
                return mIsDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap leaves the position alone and returns false, so the click listener runs.
                if (!mIsDragging) return false;
                mIsDragging = false;
                int screenWidth = XxUtils.getScreenWidth(mContext);
                // Compares the ball's centre with the screen's: width 1080 and a 120-wide ball at
                // x 500 gives 560 > 540, so it snaps right to x 960.
                boolean right = mScreenX + v.getWidth() / 2 > screenWidth / 2;
                mScreenX = right ? screenWidth - mFloatView.getContentView().getWidth() : 0;
                mFloatView.update(mScreenX, mScreenY, -1, -1);
                mHandler.sendEmptyMessage(right ? XxFloatView.POSITIONRIGHT : XxFloatView.POSITIONLEFT);
                // Consuming the up event keeps onTouchEvent from firing a click after a drag.
                return true;
        }
        return false;
    }

    /**
     * Resets the drag and size flags and the stored position; the popup and timer flags keep their
     * values.
     */
    public void onDestory() {
        mIsDragging = false;
        mIsFloatSmall = false;
        mScreenX = 0;
        mScreenY = 0;
    }
}
