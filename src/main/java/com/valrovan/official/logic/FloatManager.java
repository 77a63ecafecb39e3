/*
 * Places a round customer-service button on the game's activity once the player is logged in, and
 * opens the service page when it is tapped. getInstance keeps one shared manager and remembers the
 * latest Activity it is given. showFloat attaches the button to that activity's decor view,
 * falling back to ValroVanContext.context, and removeFloat detaches it. A tap asks UserManager for
 * the service link and shows it in NoticeDialogActivity, or shows the error message in a toast.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.activity.NoticeDialogActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.GetKfLinkResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;

/**
 * 登录后游戏界面上的悬浮球，点击打开客服页面
 */
public class FloatManager {

    private static FloatManager sInstance;

    private Activity mActivity;
    private TextView mBall;

    private FloatManager() {
    }

    public static synchronized FloatManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FloatManager();
        }
        // A non-Activity context, such as the application context, leaves the previously
        // remembered activity in place rather than clearing it.
        if (context instanceof Activity) {
            sInstance.mActivity = (Activity) context;
        }
        return sInstance;
    }

    public void showFloat() {
        final Activity activity = mActivity != null ? mActivity
                : (ValroVanContext.context instanceof Activity ? (Activity) ValroVanContext.context : null);
        // Nothing is shown without a live activity or before login.
        if (activity == null || activity.isFinishing() || !ValroVanContext.isLogin) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // If the button is already on this activity's decor view, return so repeated calls do not
        // stack buttons. For a different activity, execution falls through and removeFloat first
        // takes the button off the old view.
        if (mBall != null && mBall.getParent() == decor) {
            return;
        }
        removeFloat();
        // 48 dp converted to pixels. For example, at density 3.0 this is 144 px.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xCC2B5FD9);
        mBall = new TextView(activity);
        mBall.setText("客服");
        mBall.setTextColor(Color.WHITE);
        mBall.setGravity(Gravity.CENTER);
        mBall.setBackground(bg);
        mBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKf(activity);
            }
        });
        // The decor view is a FrameLayout, so FrameLayout params with END|CENTER_VERTICAL put the
        // button on the right edge, vertically centered.
        decor.addView(mBall, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void removeFloat() {
        if (mBall != null && mBall.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
        }
        // mBall is cleared even when the button was not attached, so the next showFloat always
        // builds a new button.
        mBall = null;
    }

    private void openKf(final Activity activity) {
        UserManager.getInstance(activity).getKfLink(activity, new IResponse<GetKfLinkResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(GetKfLinkResponse response) {
                NoticeDialogActivity.showWebDialog(activity, response.data.getUrl(), null);
            }

            @Override
            public void onError(ValroVanException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
