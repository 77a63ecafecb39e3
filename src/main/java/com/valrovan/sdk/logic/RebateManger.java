/*
 * Asks the server whether the rebate activity is on for the current role, or with empty role
 * fields before login, and publishes the on flag and activity token through FusionSdkContext.
 * While the activity is on, one clickable entry view is kept in the game's content view. The entry
 * view, its activity and the activity page url are shared singleton state. The queryAct callback
 * sets them, showRedBate reads them to open the page, and removeRebateView, onConfigurationChanged
 * and destroy remove or reorder the entry. receiveRebate claims one reward with the stored
 * activity token and reports the result by toast.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.view.RedBateGetDialog;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * 返利（红包）活动：查询活动开关，写入 FusionSdkContext.is_show_yf / rebate_tk，
 * 活动开启时在游戏界面右侧显示红包入口，点击打开活动页
 */
public class RebateManger {

    private static volatile RebateManger sInstance;
    /**
     * Handler on the main looper; removing and reordering the entry view are posted here.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Activity the entry view was added to; showRedBate opens the page from it and destroy clears
     * it.
     */
    private Activity mActivity;
    private TextView mFloatView;
    /**
     * Activity page url from the last query; null when the response had no data.
     */
    private String mUrl;

    /** 活动查询返回：is_show "1" 为开启，tk 为活动令牌，url 为活动页 */
    public static class RebateActResponse extends BaseResponse {
        /**
         * A null data is treated as activity off: the flag becomes "0" and the token and url
         * become null.
         */
        public Data data;

        public static class Data {
            public String is_show;
            public String tk;
            public String url;
        }
    }

    private RebateManger() {
    }

    public static RebateManger getInstance() {
        if (sInstance == null) {
            synchronized (RebateManger.class) {
                if (sInstance == null) {
                    sInstance = new RebateManger();
                }
            }
        }
        return sInstance;
    }

    /**
     * 登录前的预查询（还没有角色）；appId 即请求公共参数里的融合 appid
     */
    public void getFakeRedBateAct(Activity activity, String appId) {
        // Runs the same query with empty role id, server id and level.
        queryAct(activity, "", "", "");
    }

    public void getRebateAct(Activity activity, GameRoleBean role) {
        queryAct(activity, role.getRoleid(), role.getServer_id(), role.getLevel());
    }

    private void queryAct(final Activity activity, String roleId, String serverId, String level) {
        OkHttpAsyncTask<RebateActResponse> task = new OkHttpAsyncTask<>(new IResponse<RebateActResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(RebateActResponse t) {
                // Only the exact string "1" turns the activity on; any other value, or no data,
                // turns it off.
                boolean show = t.data != null && "1".equals(t.data.is_show);
                FusionSdkContext.is_show_yf = show ? "1" : "0";
                FusionSdkContext.rebate_tk = t.data == null ? null : t.data.tk;
                mUrl = t.data == null ? null : t.data.url;
                // Example: is_show "1" with an empty url still removes the entry, since
                // showRedBate would have nothing to open.
                if (show && !StringUtils.isEmpty(mUrl)) {
                    showFloatView(activity);
                } else {
                    removeRebateView(activity);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                e.printStackTrace();
            }
        }, RebateActResponse.class, activity, false);
        task.execute(NetMsgHandler.createRebateActRequest(roleId, serverId, level));
    }

    private void showFloatView(Activity activity) {
        // A repeat query for the same activity keeps the existing entry instead of adding a second
        // view.
        if (mFloatView != null && mActivity == activity) {
            return;
        }
        // When the activity changes, the old entry is removed first; with no entry yet this call
        // returns at once.
        removeRebateView(mActivity);
        mActivity = activity;
        // Side length is 48 dp in pixels, e.g. density 2.75 gives 132 px; the cast truncates any
        // fraction.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        mFloatView = new TextView(activity);
        mFloatView.setText(ResourcesUtil.get().getString("ln_redbate_float_text"));
        mFloatView.setTextColor(0xFFFFFFFF);
        mFloatView.setGravity(Gravity.CENTER);
        mFloatView.setBackgroundResource(ResourcesUtil.get().getId("ln_redbate_float_bg", "drawable"));
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRedBate();
            }
        });
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Added to the activity's content frame in the bottom end corner, using FrameLayout
        // params.
        content.addView(mFloatView, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM));
    }

    /** 打开活动页（带上活动令牌） */
    public void showRedBate() {
        // Nothing opens before an entry has been shown on an activity, or when the last query gave
        // no url.
        if (mActivity == null || StringUtils.isEmpty(mUrl)) {
            return;
        }
        String tk = FusionSdkContext.rebate_tk == null ? "" : FusionSdkContext.rebate_tk;
        // The token is appended as a query parameter: "page" becomes "page?rebate_tk=T" and
        // "page?a=1" becomes "page?a=1&rebate_tk=T"; a null token is sent as empty.
        FloatWebViewActivity.start(mActivity, mUrl + (mUrl.contains("?") ? "&" : "?") + "rebate_tk=" + tk);
    }

    /** 红包入口，RedBateGetDialog 领取成功后提示用 */
    public View getReBateFloatView() {
        return mFloatView;
    }

    /**
     * 领取一条奖励（checkRebateFinish 返回的 tk），结果以 toast 提示
     */
    public void receiveRebate(final Activity activity, String tk, String type) {
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse t) {
                Toast.makeText(activity, t.msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ValroVanFusionException e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, BaseResponse.class, activity, false);
        // The request carries both the activity token from the last query and this reward's own
        // tk; the toast shows the server message on completion or the exception message on error.
        task.execute(NetMsgHandler.createReceiveRebateRequest(FusionSdkContext.rebate_tk, tk, type));
    }

    public void removeRebateView(Activity activity) {
        // The view is captured before the field is cleared, so the posted removal still holds it
        // while a following showFloatView can already build a new entry.
        final TextView view = mFloatView;
        if (view == null) {
            return;
        }
        mFloatView = null;
        // Detaching is posted to the main thread, so this method can be called from any thread.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
    }

    /**
     * A game that handles rotation itself often rebuilds its views on top; this keeps the entry
     * above them.
     */
    public void onConfigurationChanged() {
        final TextView view = mFloatView;
        if (view == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // bringToFront moves the entry to the last position among its parent's children,
                // so it is drawn over siblings added after it.
                view.bringToFront();
            }
        });
    }

    public void destroy(Activity activity) {
        // Open reward dialogs are dismissed before the entry is removed; clearing mActivity makes
        // showRedBate return early until a new entry is shown.
        RedBateGetDialog.disRedBateDialogs();
        removeRebateView(activity);
        mActivity = null;
    }
}
