/*
 * Builds the popup fresh on every open and keeps only the latest in mMenu, so a second tap on the
 * ball closes it instead of stacking another. Choosing the item dismisses the menu first, then
 * logs out through XxAPI.
 */
package com.zennolio.gamesdk.floatView;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.zennolio.gamesdk.XxAPI;
import com.zennolio.gamesdk.net.model.LoginConfigBean;

/**
 * 点击悬浮球：在球的另一侧弹出菜单（10020），菜单关闭时 10025；菜单项“切换账号”
 */
public class FloatMenuOnClick implements View.OnClickListener {
    private final Activity mContext;
    private final Handler mHandler;
    private final ImageButton mFloatView;
    private final View mParentView;
    private int mPosition = XxFloatView.POSITIONLEFT;
    private boolean mPopToHint;
    private PopupWindow mMenu;

    public FloatMenuOnClick(Activity context, Handler handler, ImageButton floatView, View parentView,
                            LoginConfigBean.DataBean config) {
        mContext = context;
        mHandler = handler;
        mFloatView = floatView;
        mParentView = parentView;
    }

    /** XxFloatView.POSITIONLEFT 球在左侧，XxFloatView.POSITIONRIGHT 球在右侧 */
    public void setPosition(int position) {
        mPosition = position;
    }

    /** 悬浮球隐藏时菜单也不显示 */
    public void setPopToHint(boolean popToHint) {
        mPopToHint = popToHint;
        // Hiding the ball also dismisses an open menu, and that dismissal sends 10025 as well.
        if (popToHint) destory();
    }

    @Override
    public void onClick(View v) {
        if (mPopToHint) return;
        // A second tap closes the open menu; onDismiss then sends 10025.
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
            return;
        }
        Button switchUser = new Button(mContext);
        switchUser.setText("切换账号");
        switchUser.setTextColor(Color.WHITE);
        switchUser.setBackgroundColor(0xCC333333);
        switchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destory();
                XxAPI.getInstance().logout(mContext);
            }
        });
        mMenu = new PopupWindow(switchUser, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches close the menu, which also goes through onDismiss.
        mMenu.setOutsideTouchable(true);
        mMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHandler.sendEmptyMessage(10025);
            }
        });
        // Measured up front because the popup is not laid out yet and the right-side case needs
        // the button's width.
        switchUser.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        mFloatView.getLocationOnScreen(location);
        // Ball on the right: the menu ends at the ball's left edge, so a ball at x 980 with a
        // 200-wide menu gives x 780. Ball on the left: the menu starts at the ball's right edge.
        int x = mPosition == XxFloatView.POSITIONRIGHT ? location[0] - switchUser.getMeasuredWidth() : location[0] + mFloatView.getWidth();
        // TOP|LEFT gravity makes x and y absolute screen offsets, matching getLocationOnScreen.
        mMenu.showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, x, location[1]);
        mHandler.sendEmptyMessage(10020);
        XxFloatView.getInstance().hideRedDot();
    }

    public void destory() {
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
        }
    }
}
