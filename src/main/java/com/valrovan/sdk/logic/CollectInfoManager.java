/*
 * Keeps one shared instance that stores error records in the "fusion_error_log" preferences and
 * reports role data to the server. saveBugInfo stores one JSON record under its time key.
 * uploadBugInfo sends each stored record and deletes it only when its request completes. Both bug
 * methods do nothing until init has succeeded and the init result enables full logging. In
 * collectGameRoleInfo, a report of type "2" is held in the pending fields and posted to the main
 * looper after the server-set interval, each newer one replacing the last; any other type is sent
 * at once.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.收集角色信息外报
 * 2.用于记录bug信息
 */
public class CollectInfoManager {

    /**
     * The three JSON keys of a stored error record. KEY_TIME also names the preferences key the
     * record is saved under, which lets the upload delete it later.
     */
    private static final String KEY_MSG = "errorInfo";
    private static final String KEY_TIME = "time";
    private static final String KEY_NETWORK = "networkType";

    /**
     * Bound to the main looper, so a delayed level-up report runs on the main thread whatever
     * thread called collectGameRoleInfo.
     */
    private Handler mHandler;
    /**
     * The single level-up report waiting on mHandler, kept so that a newer call can cancel it
     * before posting its own.
     */
    private Runnable mLevelUpRunnable;
    
    // 缓存最新的升级参数
    private Context mPendingContext;
    /**
     * The runnable reads these fields when it fires rather than capturing them when it is built,
     * so a delayed report always carries the newest call's values.
     */
    private GameRoleBean mPendingGameRole;
    private String mPendingAdverExt;
    private String mPendingChannelExtData;
    private IResponse<BaseResponse> mPendingRspListener;

    private static CollectInfoManager sInstance;

    private CollectInfoManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized lazy creation, so every caller shares one handler and one pending level-up
     * slot.
     */
    public static synchronized CollectInfoManager getInstance(){
        if (sInstance == null) {
            sInstance = new CollectInfoManager();
        }
        return sInstance;
    }

    /**
     * 保存Bug信息
     * @param context 上下文
     * @param msg 报错信息
     * @param time 请求时间 - 时间戳
     * @param networkType 网络类型
     */
    public void saveBugInfo(Context context, String msg, String time, String networkType) {

        // Errors reported before init succeeds are dropped, not queued for later.
        if (!FusionSdkContext.isInitSucc()) {
            return;
        }

        if (!FusionSdkContext.initResult.isAllLog()) {// 外报全量日志
            return;
        }

        // Each record is keyed by its time string, so two errors with the same time overwrite each
        // other and only the last one survives.
        PreferencesHelper pHelper = new PreferencesHelper(context, "fusion_error_log");
        JSONObject params = new JSONObject();

        try {
            params.put(KEY_MSG, msg);
            params.put(KEY_TIME, time);
            params.put(KEY_NETWORK, networkType);
            // Reached only if every put succeeded; a JSONException logs and leaves storage
            // unchanged.
            pHelper.setString(time, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传Bug信息，上传成功后删除本地记录
     */
    public void uploadBugInfo(final Context context) {
        try {
            if (!FusionSdkContext.isInitSucc()) {
                return;
            }

            if (!FusionSdkContext.initResult.isAllLog()) {// 外报全量日志
                return;
            }

            final PreferencesHelper pHelper = new PreferencesHelper(context, "fusion_error_log");
            // Reads every stored record at once; each gets its own request task, and the tasks do
            // not wait for one another.
            Map<String, ?> map = pHelper.getAll();
            for (Object obj : map.values()) {
                final String error = (String) obj;
                // Every stored value must be a JSON string holding its time (a message or network
                // type saved as null is absent and sent empty); a bad record throws into the outer
                // catch and stops the loop, leaving later records for a later call.
                final JSONObject jsonObj = new JSONObject(error);
                // A record is removed only in onComplete. On error it stays stored and is sent
                // again on the next call, which follows each successful init.
                final OkHttpAsyncTask<BaseResponse> reportBugTask = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {

                    @Override
                    public void onStart() {}

                    @Override
                    public void onComplete(BaseResponse t) {
                        try {
                            pHelper.removeKey(jsonObj.getString(KEY_TIME));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {}
                }, BaseResponse.class, context, false);

                reportBugTask.setCancelAble(false);
                if (reportBugTask.getStatus() != AsyncTask.Status.RUNNING) {
                    reportBugTask.execute(NetMsgHandler.createReportBugRequest(context,
                            jsonObj.getString(KEY_TIME),
                            jsonObj.optString(KEY_NETWORK),
                            jsonObj.optString(KEY_MSG)));
                }
            }
        } catch (Exception e) {
            // Any failure in the loop ends it here, while requests already started keep running.
            e.printStackTrace();
        }
    }

    /**
     * 收集角色信息
     * @param context 上下文
     * @param gameRole 角色信息
     * @param adverExt 广告扩展参数
     * @param channelExtData 渠道扩展参数
     * @param rspListener 响应监听器
     */
    public void collectGameRoleInfo(final Context context, final GameRoleBean gameRole, String adverExt,
                                    String channelExtData, final IResponse<BaseResponse> rspListener) {
        // Fails at once with -104 when init has not succeeded, which also guarantees initResult is
        // set before the delay below reads it.
        if (!FusionSdkContext.isInitSucc()) {
            if (rspListener != null) {
                rspListener.onError(new ValroVanFusionException(-104, "sdk尚未初始化"));
            }
            return;
        }


        // gameRole must not be null, since it is dereferenced here. Example with an interval of 5:
        // three type "2" calls 2 seconds apart cancel twice, and only the third call's data is
        // sent, 5 seconds after it.
        if ("2".equals(gameRole.getType())) {
            // 升级包 延迟上传
            mPendingContext = context;
            mPendingGameRole = gameRole;
            mPendingAdverExt = adverExt;
            mPendingChannelExtData = channelExtData;
            mPendingRspListener = rspListener;

            // 移除上一次未执行的升级任务
            if (mLevelUpRunnable != null) {
                // Cancels the earlier waiting report, so a burst of level-ups collapses into one
                // request.
                mHandler.removeCallbacks(mLevelUpRunnable);
            }

            // 创建新的升级任务
            mLevelUpRunnable = new Runnable() {
                @Override
                public void run() {
                    executeCollectGameRoleInfo(mPendingContext, mPendingGameRole, mPendingAdverExt, 
                            mPendingChannelExtData, mPendingRspListener);
                }
            };

            // 延迟执行
            mHandler.postDelayed(mLevelUpRunnable, FusionSdkContext.initResult.getRoleLevelReportInterval() * 1000L);
        } else {
            // 非升级包 立即上传
            executeCollectGameRoleInfo(context, gameRole, adverExt, channelExtData, rspListener);
        }
    }
    
    /**
     * 内部方法：实际执行收集角色信息
     */
    private void executeCollectGameRoleInfo(final Context context, final GameRoleBean gameRole, String adverExt,
                                            String channelExtData, final IResponse<BaseResponse> rspListener) {
        // Wraps the caller's listener. Start and error pass straight through, while completion
        // first forwards the role to ClsEventManager and then notifies the caller.
        final OkHttpAsyncTask<BaseResponse> collectTask = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {

            @Override
            public void onStart() {
                if (rspListener != null) {
                    rspListener.onStart();
                }
            }

            @Override
            public void onComplete(BaseResponse t) {
                // 上报角色数据
                ClsEventManager.reportGameRole(gameRole);
                if (rspListener != null) {
                    rspListener.onComplete(t);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (rspListener != null) {
                    rspListener.onError(e);
                }
            }
        }, BaseResponse.class, context, false);

        collectTask.setCancelAble(false);
        if (collectTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The request is built from the bean's fields plus both extension strings, which are
            // passed as given.
            collectTask.execute(NetMsgHandler.createCollectRoleRequest(gameRole.getuId(), gameRole.getBalance(),
                    gameRole.getChannel(), gameRole.getLevel(), gameRole.getMount(), gameRole.getPartyname(),
                    gameRole.getRoleid(), gameRole.getRolename(), gameRole.getServer_id(), gameRole.getSex(),
                    gameRole.getSword(), gameRole.getType(), gameRole.getVip(), adverExt, channelExtData));
        }
    }




}
