/*
 * Runs the SDK startup sequence from one shared instance. activate sends an optional activation
 * request. init checks four required FusionSdkContext values, sends the init request once an OAID
 * is known and starts a separate public-IP lookup alongside it. On success it stores the parsed
 * InitResult in FusionSdkContext, where the other managers check it, may turn off CLS reporting,
 * notifies the caller and uploads saved error records. It then hashes the source on a worker
 * thread and checks for updates on the main thread. initWithLoadingUi follows the same path but
 * adds toasts for missing values and creates its task with the loading flag set and cancellation
 * allowed.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.cls.LNClsSDK;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.GetIpv6Response;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oaid.OaidGetterHelper;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.CloudUtils;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.InitResult;

/**
 * 任务逻辑管理器，内部通过异步任务处理网络请求，通过响应监听器IResponse回调参数。
 */
public class InitialManager {

    //volatile关键字确保当INSTANCE变量被初始化成InitialManager实例时，多个线程正确地处理INSTANCE变量
    private volatile static InitialManager INSTANCE;

    private InitialManager() {
    }

    /**
     * 双重校验锁模式（DCL）实现单例
     * @param context 上下文
     * @return 返回单例
     */
    public static InitialManager getInstance(Context context) {
        // The outer read skips locking once an instance exists; the inner read stops two threads
        // that both saw null from each creating one.
        if(INSTANCE == null){
            synchronized (InitialManager.class){
                if(INSTANCE == null){
                    INSTANCE = new InitialManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化之前，激活接口
     * @param context 上下文
     */
    public void activate(final Context context) {
        // Activation runs only when SdkAgent reports a repackage, and otherwise this method does
        // nothing. The task has no listener, so its outcome is not passed to anyone here.
        if(SdkAgent.isRepackage()){
            final OkHttpAsyncTask<BaseResponse> activateTask = new OkHttpAsyncTask<BaseResponse>(null, BaseResponse.class, context, false);
            activateTask.setCancelAble(false);
            // On a cloud phone the OAID comes from AndroidUtil.getCloudOaid and the request goes
            // out at once; elsewhere it waits for the asynchronous OAID lookup.
            if(CloudUtils.isCloudPhone()){
                LogUtil.e("lnsdk","activate---云机状态-"+AndroidUtil.getCloudOaid(context));
                activateTask.execute(NetMsgHandler.createActivateRequest(context, AndroidUtil.getCloudOaid(context)));
            }else{
                LogUtil.e("lnsdk","非云机状态-获取oaid");
                // 非云机状态
                OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
                    @Override
                    public void callback(String oaid) {
                        // An AsyncTask may execute only once, so the PENDING check lets only the
                        // first OAID callback send the request.
                        if (activateTask.getStatus() == AsyncTask.Status.PENDING) {
                            activateTask.execute(NetMsgHandler.createActivateRequest(context, oaid));
                        }
                    }
                });
            }
        }
    }

    /**
     * 初始化SDK
     * @param context 上下文
     * @param adverExt 广告扩展参数
     * @param channelExtData 渠道扩展参数
     * @param responseListener 初始化结果回调
     */
    public void init(final Context context, final String adverExt, final String channelExtData, final IResponse<InitResult> responseListener) {
        LogUtil.i("InitialManager", "start getSourceMd5(context, false)");
        // Hashes the source with flag false before validation; after a successful init the hash is
        // taken again with true on a worker thread.
        AndroidUtil.getSourceMd5(context, false);
        LogUtil.i("InitialManager", "getSourceMd5(context, false) end");

        // 必输参数判空：appKey、appId、ad、adver
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppKey)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
            return;
        }

        if (StringUtils.isEmpty(FusionSdkContext.fusionAppId)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
            return;
        }

        if(StringUtils.isEmpty(FusionSdkContext.fusionVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
            return;
        }

        if(StringUtils.isEmpty(FusionSdkContext.fusionAdVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
            return;
        }

        final OkHttpAsyncTask<InitResponse> initTask = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>(){

            @Override
            public void onStart() {
                if (responseListener != null) {
                    responseListener.onStart();
                }
            }

            @Override
            public void onComplete(InitResponse t) {
                // The result is stored before the caller is notified, so listener code and the bug
                // upload below already see the new init result.
                InitResult initResult = InitResult.parse(t);
                FusionSdkContext.initResult = initResult;
                // This only ever disables CLS; a result that does not disable it leaves the
                // current report state untouched.
                if (initResult.isClsDisabled()) {// 服务端控制是否关闭CLS上报 如果关闭
                    LNClsSDK.setReportEnabled(false);
                }
                ClsEventManager.initFusionSuccess();
                if (responseListener != null) {
                    responseListener.onComplete(initResult);
                }
                // Runs after the caller's onComplete, so errors saved during that callback are
                // included in this upload.
                CollectInfoManager.getInstance().uploadBugInfo(context);

                // Hashing runs on a new thread, off the callback's thread. The update check is
                // posted back to the main looper from that thread, so it starts only after hashing
                // finishes.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.getSourceMd5(context, true);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppCompatUpdateManager.getInstance().checkUpdate(context);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // The failure is logged to CLS before the caller hears of it.
                ClsEventManager.initFusionFailure(e.getErrorCode(), e.getMessage());
                if (responseListener != null) {
                    responseListener.onError(e);
                }
            }

        }, InitResponse.class, context, false);

        initTask.setCancelAble(false);

        // The cloud-phone path sends at once without calling ClsEventManager.startFusionInit; the
        // other path sends that start event with the OAID just before executing.
        if(CloudUtils.isCloudPhone()){
            LogUtil.e("lnsdk","init---云机状态-"+AndroidUtil.getCloudOaid(context));
            initTask.execute(NetMsgHandler.createInitRequest(context, AndroidUtil.getCloudOaid(context), adverExt, channelExtData));
        }else{
            // 非云机状态
            OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
                @Override
                public void callback(String oaid) {
                    // An AsyncTask can execute only once; this skips a repeated OAID callback
                    // once the request has started, running or finished.
                    if (initTask.getStatus() == AsyncTask.Status.PENDING) {
                        ClsEventManager.startFusionInit(context, oaid);
                        initTask.execute(NetMsgHandler.createInitRequest(context, oaid, adverExt, channelExtData));
                    }
                }
            });
        }

        // The IP lookup uses the ADV interface type and runs alongside init, not after it. Its
        // errors are ignored, and init never waits for it.
        final OkHttpAsyncTask<GetIpv6Response> getIpv6Task = new OkHttpAsyncTask<GetIpv6Response>(new IResponse<GetIpv6Response>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(GetIpv6Response t) {
                // Only a non-blank IP is kept. It is trimmed and written both to ConfigWrapper
                // under public_ip and to FusionSdkContext.ipInfo.
                if (t != null && t.data != null && !StringUtils.isBlank(t.data.ip)) {
                    ConfigWrapper.getInstance().put("public_ip", t.data.ip.trim());
                    FusionSdkContext.ipInfo = t.data.ip.trim();
                }
                // 暂不处理其它字段
            }

            @Override
            public void onError(ValroVanFusionException e) {
            }
        }, GetIpv6Response.class, context, false, OkHttpAsyncTask.InterfaceType.ADV);
        // 不做阻塞
        getIpv6Task.execute(NetMsgHandler.createGetIPv6Request(context));
    }

    /**
     * 初始化SDK，带Loading界面
     * @param context 上下文
     * @param adverExt 广告扩展参数
     * @param channelExtData 渠道扩展参数
     * @param responseListener 初始化结果回调
     */
    public void initWithLoadingUi(final Context context, final String adverExt, final String channelExtData, final IResponse<InitResult> responseListener) {
        // 必输参数判空：appKey、appId、ad、adver
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppKey) ) {
            // Same order of checks as init, each also showing a short toast with its tip text.
            // Unlike init, no source hash is taken before these checks.
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
            Toast.makeText(context, Constant.Message.INIT_NO_APPSECRET_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isEmpty(FusionSdkContext.fusionAppId)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
            Toast.makeText(context, Constant.Message.INIT_NO_APPID_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        if(StringUtils.isEmpty(FusionSdkContext.fusionVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
            Toast.makeText(context, Constant.Message.INIT_NO_AD_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        if(StringUtils.isEmpty(FusionSdkContext.fusionAdVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
            Toast.makeText(context, Constant.Message.INIT_NO_ADVERSION_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        // Listener handling matches init; the difference is the true flag passed to the
        // constructor and the cancellable setting below.
        final OkHttpAsyncTask<InitResponse> initTask = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>(){

            @Override
            public void onStart() {
                if (responseListener != null) {
                    responseListener.onStart();
                }
            }

            @Override
            public void onComplete(InitResponse t) {
                InitResult initResult = InitResult.parse(t);
                FusionSdkContext.initResult = initResult;
                if(initResult.isClsDisabled()){// 服务端控制是否关闭CLS上报 如果关闭
                    LNClsSDK.setReportEnabled(false);
                }

                ClsEventManager.initFusionSuccess();
                if (responseListener != null) {
                    responseListener.onComplete(initResult);
                }
                CollectInfoManager.getInstance().uploadBugInfo(context);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.getSourceMd5(context, true);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppCompatUpdateManager.getInstance().checkUpdate(context);
                            }
                        });
                    }
                }).start();


            }

            @Override
            public void onError(ValroVanFusionException e) {
                ClsEventManager.initFusionFailure(e.getErrorCode(), e.getMessage());
                if (responseListener != null) {
                    responseListener.onError(e);
                }
            }

        }, InitResponse.class, context,true);

        initTask.setCancelAble(true);
        // Same OAID branching as init: a cloud phone sends at once, and other devices send on the
        // first OAID callback after the start event.
        if(CloudUtils.isCloudPhone()){
            LogUtil.e("lnsdk","initWithLoadingUi---云机状态-"+AndroidUtil.getCloudOaid(context));
            initTask.execute(NetMsgHandler.createInitRequest(context, AndroidUtil.getCloudOaid(context), adverExt, channelExtData));
        }else{
            OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
                @Override
                public void callback(String oaid) {
                    if (initTask.getStatus() == AsyncTask.Status.PENDING) {
                        ClsEventManager.startFusionInit(context, oaid);
                        initTask.execute(NetMsgHandler.createInitRequest(context, oaid, adverExt, channelExtData));
                    }
                }
            });
        }

        // Same parallel public-IP lookup as init, also without blocking the init request.
        final OkHttpAsyncTask<GetIpv6Response> getIpv6Task = new OkHttpAsyncTask<GetIpv6Response>(new IResponse<GetIpv6Response>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(GetIpv6Response t) {
                if (t != null && t.data != null && !StringUtils.isBlank(t.data.ip)) {
                    ConfigWrapper.getInstance().put("public_ip", t.data.ip.trim());
                    FusionSdkContext.ipInfo = t.data.ip.trim();
                }
                // 暂不处理其它字段
            }

            @Override
            public void onError(ValroVanFusionException e) {
            }
        }, GetIpv6Response.class, context, false, OkHttpAsyncTask.InterfaceType.ADV);
        // 不做阻塞
        getIpv6Task.execute(NetMsgHandler.createGetIPv6Request(context));
    }

}
