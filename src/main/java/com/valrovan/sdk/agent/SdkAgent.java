/*
 * Connects a game to two pluggable platform implementations, a default one and a third-party one,
 * which the constructor loads by class name from manifest meta-data. The constructor also reads
 * channel and version properties from assets into shared FusionSdkContext fields. Whether those
 * asset files load sets isRepackage, and most public methods branch on it. Repackaged builds run a
 * server init first and send calls to both platforms, while other builds call only the default
 * platform. Init, login, role data and charge results pass through two inner listeners, which
 * share init flags with valroVanLogin.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Toast;

import com.google.gson.ln.JsonObject;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.common.cls.ClsCommonParamsProvider;
import com.valrovan.sdk.common.cls.LNClsSDK;
import com.valrovan.sdk.common.cls.config.ClsBaseParams;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.domain.DomainManager;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.dto.CheckReBateResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.ClsEventManager;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.logic.EmulatorManager;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.logic.PicPopupManger;
import com.valrovan.sdk.logic.PopupReportManager;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.logic.TraceCheckManager;
import com.valrovan.sdk.logic.UpdateManger;
import com.valrovan.sdk.notifications.LNNotificationsCenterSDK;
import com.valrovan.sdk.notifications.open.model.LNRoleInfo;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.CloudUtils;
import com.valrovan.sdk.util.IconSwitchUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.view.RedBateGetDialog;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one host activity. It must be built before any other call, because the
 * constructor loads the properties, the context fields and the two platform objects that every
 * later method reads.
 */
public class SdkAgent {

    private final static String TAG = "ValroVanSdk";
    /**
     * Manifest meta-data key whose value names the default platform class. loadPlatformClass
     * matches it case-insensitively.
     */
    private static final String PLATFORM_CODE_DEFAULT = "ln_platform_sdk.default_platform";
    /**
     * Manifest meta-data key for the third-party platform class. When it is absent, the default
     * instance fills that slot as well.
     */
    private static final String PLATFORM_CODE_THIRD = "ln_platform_sdk.thirdparty_platform";
    /**
     * Holds the merged settings: channel.properties first, then ln_version.properties, so a key
     * found in both files takes the second file's value. Init paths later add ln_appid, ln_appkey
     * and ln_fusion_ver, and the whole set is handed to every platform init.
     */
    Properties mParamProperties = new Properties();
    /**
     * Created in onCreate. It stays null until then, so onActivityResult checks it before
     * forwarding.
     */
    private ChooseFileManager mWebChooseFileManager;
    private Activity mActivity;
    private ThridPartyPlatform mDefaultPlatform;
    private ThridPartyPlatform mThridPartyPlatform;
    /**
     * Set by the init callbacks in OnInitResponseListener and read by valroVanLogin. A platform
     * counts as ready when it needs no init or its init succeeded.
     */
    private volatile boolean mValroVanInitSucc = false;
    private volatile boolean mThridPartInitSucc = false;
    /**
     * Cleared when the server enables both login and pay. In that case initThirdOrLnSdk skips the
     * default platform init and treats that side as done.
     */
    private volatile boolean mValroVanNeedInit = true;
    /**
     * Cleared when the server enables neither login nor pay. In that case the third-party init is
     * skipped and treated as done.
     */
    private volatile boolean mThridPartyNeedInit = true;
    /**
     * True from the start of initThirdOrLnSdk until any platform init callback fires. While it is
     * set, valroVanLogin goes ahead instead of starting another init.
     */
    private volatile boolean mIniting = false;
    /**
     * Empty until setRoleData runs. A value that is blank after trimming makes valroVanCharge fall
     * back to its serverNo argument.
     */
    private String mServerId = "";
    /**
     * Set only by the sendValrovanUid invoke method, from the JSON uid field.
     */
    private String mValrovanUid = "";
    /**
     * Static, so every instance and the static accessor share it. It becomes true only when both
     * asset property files open and load without an IOException.
     */
    private static boolean isRepackage = false;
    private GameRoleBean mGameRole;
    /**
     * Set alongside mValrovanUid from the role_id field. setRoleData copies the uid into a role
     * only when that role's id equals this value.
     */
    private String mRoleId;
    /**
     * Guards the single registration of mBatteryModeReceiver. It is set by the isPowerSaveMode
     * invoke method and cleared in onDestroy.
     */
    private boolean mIsRegBatteryReci = false;
    private BatteryModeReceiver mBatteryModeReceiver;


    public static boolean isRepackage() {
        return isRepackage;
    }

    /**
     * Order matters here: the context fields must be filled before setClsParams copies them, and
     * the platforms load last. Until loadPlatformClass runs, both platform fields are null.
     */
    public SdkAgent(Activity activity) {
        TraceCheckManager.init(activity);
        AssistSdkManager.getInstance(activity);
        FusionSdkContext.initContext = activity;
        mActivity = activity;

        // If either asset file is missing, an IOException is thrown and isRepackage stays false.
        // Keys already loaded from channel.properties before a failure on the second file stay in
        // mParamProperties.
        try {
            AssetManager assets = activity.getAssets();
            InputStream open = assets.open("channel.properties");
            this.mParamProperties.load(open);
            open.close();

            InputStream open2 = assets.open("ln_version.properties");
            this.mParamProperties.load(open2);
            open2.close();

            isRepackage = true;
        } catch (IOException e) {
            e.printStackTrace();
            isRepackage = false;
        }

        // Passes the current ln_fusion_ver value, or empty, to FusionVerReader and stores the
        // result back. Properties extends Hashtable, so a null result would throw
        // NullPointerException here. This line must run before fusionVer is copied below.
        this.mParamProperties.put("ln_fusion_ver", FusionVerReader.getFusionVerFromComment(activity, mParamProperties.getProperty("ln_fusion_ver", "")));

        // Each context field takes its property value or the default shown. Host falls back to cn,
        // channel to valrovan and the cloud-game flag to 0; every other field falls back to empty.
        FusionSdkContext.host = mParamProperties.getProperty("ln_host", "cn");
        FusionSdkContext.language = mParamProperties.getProperty("ln_lang", "");
        FusionSdkContext.channel = mParamProperties.getProperty("ln_channel", "valrovan");

        FusionSdkContext.source = mParamProperties.getProperty("ln_source", "");
        FusionSdkContext.fusionAppKey = mParamProperties.getProperty("ln_fusion_appkey", "");
        FusionSdkContext.fusionAppId = mParamProperties.getProperty("ln_fusion_appid", "");
        FusionSdkContext.lnAppId = mParamProperties.getProperty("ln_appid", "");
        FusionSdkContext.fusionVer = mParamProperties.getProperty("ln_fusion_ver", "");
        FusionSdkContext.fusionAdVer = mParamProperties.getProperty("ln_fusion_ad_ver", "");
        FusionSdkContext.gameId = mParamProperties.getProperty("game_id", "");
        FusionSdkContext.gameLabel = mParamProperties.getProperty("game_label", "");
        FusionSdkContext.serverId = mParamProperties.getProperty("serverId", "");
        // 游戏包打包后添加的版本号
        FusionSdkContext.lnVerGame = mParamProperties.getProperty("ln_ver_game", "");
        // 融合sdk版本号
        FusionSdkContext.lnVerFusion = mParamProperties.getProperty("ln_ver_fusion", "");
        // 渠道官方sdk版本号
        FusionSdkContext.lnVerOfficial = mParamProperties.getProperty("ln_ver_official", "");
        // 融合sdk下消息推送管理器版本号
        FusionSdkContext.lnVerPush = mParamProperties.getProperty("ln_ver_push", "");
        // 融合sdk下渠道类型及标识
        FusionSdkContext.lnVerChannel = mParamProperties.getProperty("ln_ver_channel", "");
        // 打包时间
        FusionSdkContext.lnVerPackageTime = String.format("%s%s",
                mParamProperties.getProperty("ln_ver_package_date", ""),
                mParamProperties.getProperty("ln_ver_package_time", ""));
        // 补丁时间
        FusionSdkContext.lnVerPatchTime = String.format("%s%s",
                mParamProperties.getProperty("ln_ver_patch_date", ""),
                mParamProperties.getProperty("ln_ver_patch_time", "")).trim();
        // 该apk源文件md5
        FusionSdkContext.lnSourceMd5 = mParamProperties.getProperty("ln_source_md5", "");

        FusionSdkContext.clound_game = mParamProperties.getProperty("clound_game", "0");

        // Boolean.parseBoolean ignores case and returns false for anything other than true, so a
        // missing key keeps debug logging off.
        com.valrovan.sdk.common.core.utils.LogUtil.setDebug(Boolean.parseBoolean(this.mParamProperties.getProperty("ln_fusion_enable_debug", "false")));
        // Only these five keys are copied into ConfigWrapper, and only when present, so an absent
        // key is not stored as an empty string.
        for (String key : new String[]{"ln_channel", "ln_fusion_appid", "ln_ver_game", "ln_fusion_enable_debug", "cls_debug"}) {
            if (mParamProperties.containsKey(key)) {
                ConfigWrapper.getInstance().put(key, mParamProperties.getProperty(key));
            }
        }

        // Starts domain setup with the root domain and fusion credentials. onCreate later waits a
        // bounded time for this setup on repackaged builds.
        DomainManager.getInstance().init(activity,
                mParamProperties.getProperty("root_domain", ""),
                mParamProperties.getProperty("ln_fusion_appid", ""),
                this.mParamProperties.getProperty("ln_fusion_appkey", ""),
                "YOUR_DOMAIN_SECRET");

        Constant.Message.init();

        // The CLS base params copy context values at this moment, which is why this call follows
        // the field assignments above.
        setClsParams();

        // Loads the platforms. Until this returns, mDefaultPlatform and mThridPartyPlatform are
        // null.
        loadPlatformClass(activity);
    }

    /**
     * The provider's getters read FusionSdkContext each time they are called, so a token or user
     * id set later by init or login is picked up. Each getter returns an empty string instead of
     * null. The base params are a snapshot taken now, with advId taken from fusionVer and
     * packageVer from fusionAdVer.
     */
    private void setClsParams() {
        LNClsSDK.setCommonParamsProvider(new ClsCommonParamsProvider() {

            @Override
            public String getAccessToken() {
                if (FusionSdkContext.initResult == null) return "";
                if (null == FusionSdkContext.initResult.getAccessToken()) return "";

                return FusionSdkContext.initResult.getAccessToken();
            }

            @Override
            public String getUserId52() {
                if (null == FusionSdkContext.curUserId) return "";
                return FusionSdkContext.curUserId;
            }

            @Override
            public String getUserId72() {
                if (null == FusionSdkContext.fuUid) return "";
                return FusionSdkContext.fuUid;
            }

            @Override
            public String getDeviceId() {
                // Any exception from the device id lookup is swallowed, and an empty string is
                // returned.
                try {
                    return LNDeviceInfoSDK.deviceUniqueId();
                } catch (Exception e) {
                    return "";
                }
            }

        });

        LNClsSDK.setBaseParams(ClsBaseParams.newBuilder()
                .gameLabel(FusionSdkContext.gameLabel)
                .appId(FusionSdkContext.fusionAppId)
                .advId(FusionSdkContext.fusionVer)
                .packageVer(FusionSdkContext.fusionAdVer)
                .channelSdk(FusionSdkContext.channel)
                .build());
    }

    /**
     * Scans every meta-data key. When a key matches either platform name, ignoring case, the class
     * named by its value is created through its no-arg constructor. If only the default is
     * declared, the third-party slot reuses that same object, so paired lifecycle calls reach it
     * twice. The four listed exceptions are printed and leave the fields as set so far. Other
     * failures, such as a cast to ThridPartyPlatform failing, are not caught here and leave the
     * constructor.
     */
    private void loadPlatformClass(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            for (String key : applicationInfo.metaData.keySet()) {
                if (key.equalsIgnoreCase(PLATFORM_CODE_DEFAULT)) {
                    mDefaultPlatform = (ThridPartyPlatform) Class.forName(applicationInfo.metaData.getString(key)).newInstance();
                }
                if (key.equalsIgnoreCase(PLATFORM_CODE_THIRD)) {
                    mThridPartyPlatform = (ThridPartyPlatform) Class.forName(applicationInfo.metaData.getString(key)).newInstance();
                }
            }

            // This fallback runs only when no exception was thrown above. After a caught
            // exception, the third-party slot can stay null.
            if (mThridPartyPlatform == null) {
                mThridPartyPlatform = mDefaultPlatform;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public init entry for the game. It adds a trace entry and delegates to initSdk.
     */
    public void valroVanInit(final Activity activity, final AppInfo appInfo, final CallbackHandler.OnInitListener initListener) {
        LogUtil.Info.i(TAG, "valroVanInit");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanInit", "游戏调用leNiuInit");

        initSdk(activity, appInfo, initListener);
    }

    private void initSdk(final Activity activity, final AppInfo appInfo, final CallbackHandler.OnInitListener initListener) {
        // initContext is refreshed with the activity passed to init. onNewIntent and the other
        // methods without an activity argument read it.
        FusionSdkContext.initContext = activity;

        // Repackaged builds go through the server init and continue in OnInitResponseListener. The
        // cloud-phone branch differs only in the channel argument it passes.
        if (isRepackage) {
            if (CloudUtils.isCloudPhone()) {
                LogUtil.Info.e("ValroVanSdk", "云机状态-valroVanInit");
                InitialManager.getInstance(activity).init(activity, AndroidUtil.getCloudHumeChannel(), mThridPartyPlatform.channelExtData(activity), new OnInitResponseListener(activity, initListener));
            } else {
                LogUtil.Info.e("ValroVanSdk", "非云机状态-valroVanInit");
                InitialManager.getInstance(activity).init(activity, getThirdPartyAdverExt(), mThridPartyPlatform.channelExtData(activity), new OnInitResponseListener(activity, initListener));
            }
        } else {
            // Non-repackaged builds take the app id and secret from the caller and init only the
            // default platform. The game's listener is passed straight through, and ln_fusion_ver
            // is blanked first.
            this.mParamProperties.put("ln_appid", appInfo.getAppId());
            this.mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
            this.mParamProperties.put("ln_fusion_ver", "");
            ClsEventManager.startChannelInit();
            this.mDefaultPlatform.init(activity, this.mParamProperties, initListener);
        }

        // Notifications and the assist manager start right after init is requested, without
        // waiting for its result.
        LNNotificationsCenterSDK.getInstance().init(activity, true);
        AssistSdkManager.getInstance(activity).init(activity, this.mParamProperties);
        // The rebate lookup is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RebateManger.getInstance().getFakeRedBateAct(activity, FusionSdkContext.fusionAppId);
            }
        });
    }

    /**
     * 研发调用方法
     */
    public void valroVanReportMethod(Activity activity, String method, String param) {
        // Exceptions from the assist manager's report are printed and not rethrown. The init
        // listeners use this method for their success and failure events.
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanReportMethod", "研发调用leNiuReportMethod-->method:" + method + ",params:" + param);

        try {
            AssistSdkManager.getInstance(activity).reportMethod(activity, method, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same branching as initSdk, but without the cloud-phone check, notifications or rebate
     * lookup. valroVanLogin uses it to retry init before logging in.
     */
    private void valroVanInitWithLoadingUi(final Activity activity, AppInfo appInfo, final CallbackHandler.OnInitListener initListener) {
        LogUtil.Info.i(TAG, "valroVanInitWithLoadingUi");
        if (isRepackage) {
            InitialManager.getInstance(activity).initWithLoadingUi(activity, getThirdPartyAdverExt(), mThridPartyPlatform.channelExtData(activity), new OnInitResponseListener(activity, initListener));
        } else {
            mParamProperties.put("ln_appid", appInfo.getAppId());
            mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
            mParamProperties.put("ln_fusion_ver", "");
            ClsEventManager.startChannelInit();
            mDefaultPlatform.init(activity, mParamProperties, initListener);
        }
        AssistSdkManager.getInstance(activity).init(activity, this.mParamProperties);
    }

    /**
     * One instance serves one init attempt. The finish and success flags start false and track
     * that attempt only; the outer need-init and success flags are what valroVanLogin checks.
     */
    private class OnInitResponseListener implements IResponse<InitResult> {
        Activity activity;
        CallbackHandler.OnInitListener initListener;
        private volatile boolean mValroVanInitFinish = false;
        private volatile boolean mThridPartInitFinish = false;

        /**
         * Holds the latest failure from either platform. It is reported once both sides have
         * finished, so a failure on one side still reaches the game when the other side succeeds
         * later.
         */
        private int mErrorCode;
        private String mErrorMsg;

        public OnInitResponseListener(Activity activity, CallbackHandler.OnInitListener initListener) {
            this.activity = activity;
            this.initListener = initListener;

        }

        @Override
        public void onStart() {

        }

        /**
         * Server init failed, so no platform init is attempted. The game listener gets the
         * exception's code and message after the failure event is reported.
         */
        @Override
        public void onError(ValroVanFusionException e) {
            //sdk激活初始化失败埋点
            valroVanReportMethod(this.activity, "clientEvent", "{\"event\":\"fusion_sdk_init_fail\", \"data\":{\"level\":\"0\", \"power\": \"0\"}}");

            if (initListener != null) {
                initListener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }

        /**
         * The success event is reported on the calling thread. Saving the protocol, notifying the
         * assist manager and starting the platform inits are posted to the UI thread.
         */
        @Override
        public void onComplete(final InitResult t) {
            //sdk激活初始化成功埋点
            valroVanReportMethod(this.activity, "clientEvent", "{\"event\":\"fusion_sdk_init_succ\", \"data\":{\"level\":\"0\", \"power\": \"0\"}}");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProtocolManager.getInstance().saveRemoteVersion(activity, t.getProtocal_version(), t.getProtocal_url());
                    AssistSdkManager.getInstance(activity).onInitCompleted(activity, t);

                    initThirdOrLnSdk(t);
                }
            });
        }

        /**
         * The server's login and pay switches decide which platforms init. Both on means
         * third-party only, both off means default only, and exactly one on means both. A skipped
         * side is marked finished and successful up front. The game listener fires once, from
         * whichever callback finishes second. For example, with login on and pay off both inits
         * run, and the later callback reports either success or the stored failure.
         */
        private void initThirdOrLnSdk(final InitResult t) {
            // Set before either init starts, so a login during init does not trigger a second
            // init. Every callback clears it, so with two inits the first callback to arrive
            // already clears it.
            mIniting = true;
            if (!(t.isOpenLogin() && t.isOpenPay())) {
                if (!t.isOpenLogin() && !t.isOpenPay()) {
                    mThridPartInitSucc = true;
                    mThridPartInitFinish = true;
                    mThridPartyNeedInit = false;
                }
                ClsEventManager.startChannelInit();
                mDefaultPlatform.init(activity, mParamProperties, new CallbackHandler.OnInitListener() {

                    @Override
                    public void onSuccess() {
                        mIniting = false;
                        mValroVanInitFinish = true;
                        mValroVanInitSucc = true;
                        // Only the later of the two callbacks reports. If the third-party side has
                        // not finished yet, nothing is sent from here.
                        if (mThridPartInitFinish && mThridPartInitSucc) {
                            initListener.onSuccess();
                            ClsEventManager.initChannelSuccess();
                        } else if (mThridPartInitFinish && !mThridPartInitSucc) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                            ClsEventManager.initChannelFailure(mErrorCode, mErrorMsg);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // The error is stored before the check, so the third-party callback can
                        // report it if that side finishes later.
                        mErrorCode = errorCode;
                        mErrorMsg = errorMsg;
                        mValroVanInitSucc = false;
                        mValroVanInitFinish = true;
                        mIniting = false;
                        // Failure is reported as soon as the other side has finished, whether that
                        // side succeeded or failed.
                        if (mThridPartInitFinish) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                            ClsEventManager.initChannelFailure(mErrorCode, mErrorMsg);
                        }
                    }
                });
            }

            if (t.isOpenLogin() || t.isOpenPay()) {
                // Marking the default side finished and successful here is what lets the
                // third-party onSuccess report success alone.
                if (t.isOpenLogin() && t.isOpenPay()) {
                    mValroVanInitSucc = true;
                    mValroVanInitFinish = true;
                    mValroVanNeedInit = false;
                }
                ClsEventManager.startChannelInit();
                mThridPartyPlatform.init(activity, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mIniting = false;
                        mThridPartInitSucc = true;
                        mThridPartInitFinish = true;
                        // This mirrors the default side's check. When both sides fail, the code
                        // and message of the later failure win.
                        if (mValroVanInitFinish && mValroVanInitSucc) {
                            ClsEventManager.initChannelSuccess();
                            initListener.onSuccess();
                        } else if (mValroVanInitFinish && !mValroVanInitSucc) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                            ClsEventManager.initChannelFailure(mErrorCode, mErrorMsg);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        mIniting = false;
                        mErrorCode = errorCode;
                        mErrorMsg = errorMsg;
                        mThridPartInitSucc = false;
                        mThridPartInitFinish = true;
                        if (mValroVanInitFinish) {
                            ClsEventManager.initChannelFailure(mErrorCode, mErrorMsg);
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }
                });
            }

            //激活sdk后上报设备信息
            try {
                // Device info is reported once both inits have been started, not once they finish.
                // Exceptions are printed.
                EmulatorManager.getInstance().reportDeviceInfo(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onCreate(final Activity activity) {
        // Passes a 3000 ms bound to the domain manager's await before CLS, tracing and the
        // platforms start. Non-repackaged builds skip the wait.
        if (isRepackage) {
            DomainManager.getInstance().awaitInit(3000L);
        }

        LNClsSDK.initFromApplication(activity);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onCreate", "研发调用onCreate");
        LNTraceCheckSDK.showFloatBallView(activity);

        LNDeviceInfoSDK.setLogOn(false);
        LNDeviceInfoSDK.onActivityCreate(activity);

        // The chooser is kept in a field for onActivityResult and also handed to RxUtil.
        this.mWebChooseFileManager = new ChooseFileManager(activity);
        RxUtil.get().setChooseManager(this.mWebChooseFileManager);

        PicPopupManger.getInstance().register();
        LogUtil.Info.i(TAG, "onCreate");
        // Repackaged builds forward each lifecycle call to both platforms, default first. When the
        // third-party slot fell back to the default instance, that instance gets each call twice.
        // Non-repackaged builds reach only the default. The later lifecycle methods follow the
        // same pattern.
        if (isRepackage) {
            mDefaultPlatform.onCreate(activity);
            mThridPartyPlatform.onCreate(activity);
        } else {
            mDefaultPlatform.onCreate(activity);
        }

        AssistSdkManager.getInstance(activity).onCreate(activity);
        FusionSdkContext.onCreate(activity);

        //sdk激活埋点事件
        PreferencesHelper is_first_open = new PreferencesHelper(activity, "is_first_open");
        // The marker is written only inside the OAID callback, after the activate report. If that
        // callback never fires, the next launch reports again.
        String is_first_open_key = is_first_open.getString("is_first_open_key", "");
        if (is_first_open_key.isEmpty() || "".equals(is_first_open_key)) {
            try {
                LNDeviceInfoSDK.oaid(new LNDeviceInfoSDK.OAIDGetterListener() {
                    @Override
                    public void onOAIDResult(String oaid) {
                        LogUtil.Info.e(TAG, "首次启动，上报统计sdk激活接口");
                        valroVanReportMethod(activity, "activate", "");
                        is_first_open.setString("is_first_open_key", "1");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.Info.e(TAG, "非首次启动，不上报统计sdk激活接口");
        }
    }

    /**
     * Platforms stop first, then the SDK-level work shown below, and the assist manager last.
     */
    public void onStop(Activity activity) {
        LogUtil.Info.i(TAG, "onStop");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onStop", "研发调用onStop");
        if (isRepackage) {
            mDefaultPlatform.onStop(activity);
            mThridPartyPlatform.onStop(activity);
        } else {
            mDefaultPlatform.onStop(activity);
        }
        // Pending cancelable HTTP tasks are cancelled and the online timer paused on every stop; onStart
        // resumes the timer but does not restart the tasks.
        OkHttpAsyncTask.stopAllHttpTask();
        OnlineTimeTask.pause();
        AssistSdkManager.getInstance(activity).onStop(activity);
    }

    public void onDestroy(Activity activity) {
        LogUtil.Info.i(TAG, "onDestroy");

        // Clearing the user id makes valroVanBindPhone refuse until the id is set again.
        FusionSdkContext.curUserId = null;
        if (isRepackage) {
            mDefaultPlatform.onDestroy(activity);
            mThridPartyPlatform.onDestroy(activity);
        } else {
            mDefaultPlatform.onDestroy(activity);
        }
        LNNotificationsCenterSDK.getInstance().destroy(activity);
        OnlineTimeTask.exit();
        // The power-save receiver goes with the activity; the next query registers it again.
        if (mIsRegBatteryReci) {
            activity.unregisterReceiver(mBatteryModeReceiver);
            mIsRegBatteryReci = false;
        }

        // The assist manager gets both its destroy call and its exit call here.
        AssistSdkManager.getInstance(activity).onDestroy(activity);
        AssistSdkManager.getInstance(activity).onExit(activity);
        FusionSdkContext.onDestroy(activity);
        RebateManger.getInstance().destroy(activity);
        PicPopupManger.getInstance().unRegisterOrStop();
        PermissionManager.getInstance().destroy();
        // The last trace entry is added before the trace SDK and then CLS are torn down, as the
        // final steps.
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onDestroy", "游戏调用onDestroy方法");
        LNTraceCheckSDK.destroy();
        LNClsSDK.destroy();
    }

    public void onResume(Activity activity) {
        LogUtil.Info.i(TAG, "onResume");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onResume", "研发调用onResume");

        if (isRepackage) {
            mDefaultPlatform.onResume(activity);
            mThridPartyPlatform.onResume(activity);
        } else {
            mDefaultPlatform.onResume(activity);
        }
        // Notifications only need onResume; there is no matching pause call.
        LNNotificationsCenterSDK.getInstance().onResume(activity);
        AssistSdkManager.getInstance(activity).onResume(activity);
    }

    public void onPause(Activity activity) {
        LogUtil.Info.i(TAG, "onPause");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onPause", "研发调用onPause");

        if (isRepackage) {
            mDefaultPlatform.onPause(activity);
            mThridPartyPlatform.onPause(activity);
        } else {
            mDefaultPlatform.onPause(activity);
        }
        AssistSdkManager.getInstance(activity).onPause(activity);
    }

    public void onStart(Activity activity) {
        LogUtil.Info.i(TAG, "onStart");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onStart", "研发调用onStart");

        if (isRepackage) {
            mDefaultPlatform.onStart(activity);
            mThridPartyPlatform.onStart(activity);
        } else {
            mDefaultPlatform.onStart(activity);
        }
        // Counterpart of OnlineTimeTask.pause in onStop.
        OnlineTimeTask.resume();
        AssistSdkManager.getInstance(activity).onStart(activity);
    }

    public void onRestart(Activity activity) {
        LogUtil.Info.i(TAG, "onRestart");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "onRestart", "研发调用onRestart");

        if (isRepackage) {
            mDefaultPlatform.onRestart(activity);
            mThridPartyPlatform.onRestart(activity);
        } else {
            mDefaultPlatform.onRestart(activity);
        }
        AssistSdkManager.getInstance(activity).onRestart(activity);
    }

    /**
     * This callback has no activity argument, so it uses FusionSdkContext.initContext, which the
     * constructor or initSdk set.
     */
    public void onNewIntent(Intent intent) {
        LogUtil.Info.i(TAG, "onNewIntent");
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onNewIntent", "研发调用onNewIntent");

        if (isRepackage) {
            mDefaultPlatform.onNewIntent(intent);
            mThridPartyPlatform.onNewIntent(intent);
        } else {
            mDefaultPlatform.onNewIntent(intent);
        }
        AssistSdkManager.getInstance(FusionSdkContext.initContext).onNewIntent(intent);
    }

    /**
     * Results go to the platforms, then the assist manager, then the web file chooser.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.Info.i(TAG, "onActivityResult");
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onActivityResult", "研发调用onActivityResult");

        if (isRepackage) {
            mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
            mThridPartyPlatform.onActivityResult(requestCode, resultCode, data);
        } else {
            mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
        }
        AssistSdkManager.getInstance(FusionSdkContext.initContext).onActivityResult(requestCode, resultCode, data);

        // The chooser exists only after onCreate. Before that, results are not forwarded to it.
        if (this.mWebChooseFileManager != null) {
            this.mWebChooseFileManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.Info.i(TAG, "onRequestPermissionsResult");
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onRequestPermissionsResult", "研发调用onRequestPermissionsResult");

        if (isRepackage) {
            mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mThridPartyPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        AssistSdkManager.getInstance(FusionSdkContext.initContext).onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are also handed to PermissionManager. The docs overlay shown by the
        // showPermissionDocs invoke method is removed after every result.
        PermissionManager.getInstance().handlePermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().removePermissionDocsView();
    }

    /**
     * Only the third-party platform receives configuration changes and state saves, and only in
     * repackaged builds. The rebate view update runs in both cases, and its exceptions are dropped
     * silently.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onConfigurationChanged", "研发调用onConfigurationChanged");

        if (isRepackage) {
            mThridPartyPlatform.onConfigurationChanged(newConfig);
        }
        try {
            RebateManger.getInstance().onConfigurationChanged();
        } catch (Exception e) {
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        LNTraceCheckSDK.addTraceInfo(FusionSdkContext.initContext, TraceType.GAME_LOG, "onSaveInstanceState", "研发调用onSaveInstanceState");

        if (isRepackage) {
            mThridPartyPlatform.onSaveInstanceState(outState);
        }
    }

    /**
     * Checks readiness, then either logs in or retries init with a loading UI and calls itself
     * again once init succeeds.
     */
    public void valroVanLogin(final Activity activity) {
        LogUtil.Info.i(TAG, "valroVanLogin-mIniting");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanLogin", "研发调用leNiuLogin");
        // While a login is already in progress, repeat calls return without any callback.
        if (FusionSdkContext.isLoginning) {
            return;
        }
        // && binds tighter than ||, so this reads: (init succeeded and both platforms ready) or
        // not repackaged or an init is running. For example, in a repackaged build with login and
        // pay both on, mValroVanNeedInit is false, so only mThridPartInitSucc decides.
        if (FusionSdkContext.isInitSucc() && (!mThridPartyNeedInit || mThridPartInitSucc) && (!mValroVanNeedInit || mValroVanInitSucc) || !isRepackage || mIniting) {
            if (isRepackage) {
                // Repackaged login checks for an update first. An available update shows the
                // update screen and stops the login. Otherwise login proceeds only if the
                // compat-update state check passes.
                UpdateManger.getInstance().checkUpdate(activity, new UpdateManger.UpdateCallback() {
                    @Override
                    public void callback(boolean isUpdate, String downloadUrl, String title, String content) {
                        if (isUpdate) {
                            ValroVanUpdateActivity.showUpdate(activity, downloadUrl, title, content);
                        } else if (AppCompatUpdateManager.getInstance().checkState(activity)) {
                            login(activity);
                        }
                    }
                });
            } else {
                mDefaultPlatform.login(activity);
            }
        } else {
            // The null appInfo is never dereferenced: this branch runs only when isRepackage is
            // true, and the repackaged path of valroVanInitWithLoadingUi does not touch appInfo.
            valroVanInitWithLoadingUi(activity, null, new CallbackHandler.OnInitListener() {
                @Override
                public void onSuccess() {
                    // On success the whole method runs again, so the readiness test is repeated
                    // with the new flags.
                    valroVanLogin(activity);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Init failure is reported as login failure -104, with the init error appended
                    // in parentheses.
                    CallbackHandler.onLoginFailure(-104, Constant.Message.NOT_INIT + "(" + errorMsg + ")");
                }
            });
        }
    }

    /**
     * Expects FusionSdkContext.initResult to be set. A non-empty login notice is shown first, and
     * the platform login starts when it closes. The server's login switch picks the third-party
     * platform when on and the default otherwise.
     */
    private void login(final Activity activity) {
        if (!StringUtils.isEmpty(FusionSdkContext.initResult.getLoginNotice())) {
            FusionNoticeDialogActivity.showNoticeDialog(activity, Constant.Message.GLOBAL_NOTICE, FusionSdkContext.initResult.getLoginNotice(), new FusionNoticeDialogActivity.OnNoticeListener() {

                @Override
                public void onClose() {
                    if (FusionSdkContext.initResult.isOpenLogin()) {
                        mThridPartyPlatform.login(activity);
                    } else {
                        mDefaultPlatform.login(activity);
                    }
                }
            });
        } else {
            if (FusionSdkContext.initResult.isOpenLogin()) {
                mThridPartyPlatform.login(activity);
            } else {
                mDefaultPlatform.login(activity);
            }
        }
    }

    public void valroVanLogout(Activity activity) {
        LogUtil.Info.i(TAG, "valroVanLogout");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanLogout", "研发调用leNiuLogout");
        // 未初始化时不接收调用
        if (isRepackage && !FusionSdkContext.isInitSucc()) {
            return;
        }

        // The rebate view is removed from the activity given to the constructor, not the one
        // passed in.
        RebateManger.getInstance().removeRebateView(mActivity);

        // Non-repackaged builds always log out through the default platform. Repackaged builds
        // follow the login switch, matching login.
        if (isRepackage && FusionSdkContext.initResult.isOpenLogin()) {
            mThridPartyPlatform.logout(activity);
        } else {
            mDefaultPlatform.logout(activity);
        }
        // After the platform logout, the user id, online timer, picture popups and CLS role info
        // are cleared.
        FusionSdkContext.curUserId = null;
        OnlineTimeTask.exit();
        PicPopupManger.getInstance().unRegisterOrStop();
        LNClsSDK.clearRoleInfo();
    }


    public void setRoleData(final Context context, final GameRoleBean pGameRole) {
        // Callers must pass a non-null role, because this line and the trace line read it before
        // any check.
        LogUtil.Info.i(TAG, "setRoleData, type = " + pGameRole.getType());
        LNTraceCheckSDK.addTraceInfo(context, TraceType.GAME_LOG, "setRoleData", "游戏调用setRoleData方法:" + pGameRole.toString());
        if (pGameRole != null) {
            // The server id is cached here for valroVanCharge, which prefers it over the serverNo
            // passed to that call.
            mServerId = pGameRole.getServer_id();
        }

        // Kept for valroVanCharge, which sends this role's id with each order.
        mGameRole = pGameRole;

        // A repackaged build without an init result reports login failure -104 and stops. The
        // server id and role above are still stored.
        if (FusionSdkContext.initResult == null && isRepackage) {
            CallbackHandler.onLoginFailure(-104, Constant.Message.NOT_INIT);
            return;
        }
        // If sendValrovanUid earlier supplied a uid for this same role id, that uid is written into
        // the role before it is reported.
        if(pGameRole.getRoleid().equals(mRoleId)){
            pGameRole.setuId(mValrovanUid);
        }
        // The role, with any uid copied above, is reported to CLS before platform handling.
        ClsEventManager.gameRole(pGameRole);
        // Repackaged builds collect role info with the ad and channel extras. For type "3" they
        // also fetch rebate activities and the picture popup, each in its own try, so one failure
        // does not stop the platform call.
        if (isRepackage) {
            CollectInfoManager.getInstance().collectGameRoleInfo(context, pGameRole, getThirdPartyAdverExt(), mThridPartyPlatform.channelExtData(context), null);
            if ("3".equals(pGameRole.getType())) {
                try {
                    RebateManger.getInstance().getRebateAct(mActivity, pGameRole);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    PicPopupManger.getInstance().getPicInfo(mActivity, new PicPopupManger.ShowCallback() {
                        @Override
                        public void close() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mThridPartyPlatform.setRoleData(context, pGameRole);
        } else {
            mDefaultPlatform.setRoleData(context, pGameRole);
        }

        // For type "3" roles the context is cast to Activity outside any try, so those roles need
        // an Activity context.
        if ("3".equals(pGameRole.getType())) {
            onlineUpload((Activity) context, pGameRole);
        }

        if ("3".equals(pGameRole.getType())) {
            PopupReportManager.getInstance().setRoleBean(pGameRole);
            //融合消息推送
            uploadUserInfo(pGameRole.getRoleid(), pGameRole.getServer_id(), pGameRole.getLevel());
        }

        // A JSON copy of the role goes to the assist manager last. Failures here, including a
        // failed Activity cast, are printed.
        try {
            JSONObject object = new JSONObject();
            object.put("event", pGameRole.getType());
            object.put("roleid", pGameRole.getRoleid());
            object.put("level", pGameRole.getLevel());
            object.put("server_id", pGameRole.getServer_id());
            object.put("roleCreateTime", pGameRole.getRoleCreateTime());
            object.put("ext", pGameRole.getExt());

            AssistSdkManager.getInstance(context).onCollectData((Activity) context, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the init result's alive value to the timer. The listener captures this role's id,
     * server and channel, so each timeout upload names this role.
     */
    private void onlineUpload(final Activity activity, final GameRoleBean pGameRole) {
        OnlineTimeTask.start(activity, FusionSdkContext.initResult.getAlive(), new OnlineTimeTask.TimeoutListener() {
            @Override
            public void uploadTime(final long timeOut) {
                OnlineTimeManager.getInstance().upload(activity, pGameRole.getRoleid(), pGameRole.getServer_id(), pGameRole.getChannel(), timeOut);
            }
        });
    }

    /**
     * 上传融合消息推送所需角色信息
     */
    private void uploadUserInfo(String roleId, String serverId, String level) {
        // Level must parse as an int. For example "12" becomes 12, while "" throws before anything
        // is uploaded.
        LNRoleInfo roleInfo = new LNRoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setServerId(serverId);
        roleInfo.setRoleLevel(Integer.parseInt(level));
        LNNotificationsCenterSDK.getInstance().uploadUserInfo(roleInfo);
    }


    /**
     * Repackaged builds exit only through the third-party platform, whatever the server switches
     * say.
     */
    public void valroVanExit(final Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        LogUtil.Info.i(TAG, "ValroVanExit");
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanExit", "研发调用leNiuExit");
        if (isRepackage) {
            mThridPartyPlatform.exit(activity, onExitListener);
        } else {
            mDefaultPlatform.exit(activity, onExitListener);
        }
    }

    public void valroVanCharge(final Context context, final String orderId, final String goodName, final long amount, final String serverNo, final String roleName, final String rolelevel, final boolean isFixed, final String extension, final String flag, final String notifyUrl, final CallbackHandler.OnChargeListener onChargeListener) {
        LogUtil.Info.i(TAG, "valrovanCharge");

        // The map only feeds the logs and the trace entry. The order call below takes the
        // parameters directly.
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("goodName", goodName);
        map.put("amount", String.valueOf(amount));
        map.put("serverNo", serverNo);
        map.put("roleName", roleName);
        map.put("roleLevel", rolelevel);
        map.put("isFixed", String.valueOf(isFixed));
        map.put("extension", extension);
        map.put("notifyUrl", notifyUrl);
        map.put("flag", flag);

        LogUtil.Data.iMap(TAG, "charge", map);
        LogUtil.Info.i(TAG, map.toString());

        LogUtil.Info.i(TAG, amount + "");
        LNTraceCheckSDK.addTraceInfo(context, TraceType.GAME_LOG, "valroVanCharge", "游戏调用leNiuCharge方法:" + map.toString());

        // 防止未初始化调用支付
        if (FusionSdkContext.initResult == null && isRepackage) {
            if (onChargeListener != null) {
                onChargeListener.onFailure(-104, Constant.Message.NOT_INIT);
            }

            LogUtil.Info.i(TAG, "FusionSdkContext.initResult == null && mIsRepackage");
            return;
        }

        // In a repackaged build, a context that is not an Activity skips the whole charge, and no
        // callback fires.
        if (isRepackage) {
            try {
                if (context instanceof Activity) {
                    // For example, a cached server id of spaces trims to empty, so serverNo is
                    // used. A cached "s1" wins over a serverNo of "s2".
                    String server_id = (mServerId != null && !"".equals(mServerId.trim())) ? mServerId : serverNo;
                    String role_id = mGameRole == null ? "" : mGameRole.getRoleid();
                    // The channel ad key and JSON info are read before the real-name check, so the
                    // order uses the values from the time of the call.
                    String sdkKey = mThridPartyPlatform.getChannelAdver();
                    String json_info = mThridPartyPlatform.getJsonInfo();
                    mThridPartyPlatform.isRealNameAndCanCharge(new ThridPartyPlatform.ICanCharge() {

                        @Override
                        public void isRealNameAndCanCharge(boolean pCanCharge) {
                            // A negative check fails with -106, and no order is created.
                            if (!pCanCharge) {
                                if (onChargeListener != null) {
                                    onChargeListener.onFailure(-106, Constant.Message.PAY_REQUEST_FAIL);
                                }
                                return;
                            }
                            // The order request uses server_id and role_id.
                            // OnOrderResponseListener keeps the caller's serverNo for the
                            // cp_serverNo field.
                            PayManager.getInstance(context).order(context, amount, extension, rolelevel, orderId, goodName, role_id, roleName, server_id, notifyUrl, flag,
                                    new OnOrderResponseListener(context, orderId,
                                            goodName, amount, serverNo, roleName, rolelevel, isFixed, extension, onChargeListener), FusionSdkContext.forceDefaultPlatformPay, sdkKey, json_info);
                        }

                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Only exceptions thrown synchronously inside the try become this -106 failure.
                // Its detail lists every charge argument.
                ValroVanFusionException exception = new ValroVanFusionException(-106, Constant.Message.PAY_REQUEST_FAIL, "valroVanCharge, orderId = " + orderId
                        + ", goodName = " + goodName + ", amount = " + amount + ", serverNo = " + serverNo
                        + ", roleName = " + roleName + ", roleLevel = " + rolelevel + ", isFixed = " + isFixed
                        + ", extendsion = " + extension + ", notifyUrl = " + notifyUrl, e);
                if (onChargeListener != null) {

                    onChargeListener.onFailure(exception.getErrorCode(), exception.getMessage());
                }
            }
        } else {
            // Non-repackaged builds skip the server order and build the pay JSON locally. Null
            // text becomes an empty string, and the amount is sent both as cp_amount and as gold.
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("cp_orderId", orderId == null ? "" : orderId);
            jsonObject.addProperty("cp_goodName", goodName == null ? "" : goodName);
            jsonObject.addProperty("cp_amount", amount);
            jsonObject.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            jsonObject.addProperty("cp_roleName", roleName == null ? "" : roleName);
            jsonObject.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
            jsonObject.addProperty("cp_isFixed", isFixed);
            jsonObject.addProperty("gold", amount);
            jsonObject.addProperty("ext", extension == null ? "" : extension);
            jsonObject.addProperty("order_id", orderId == null ? "" : orderId);

            mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
        }

    }

    /**
     * Carries the caller's charge arguments, so the server's order data can be tagged with them
     * before a platform pays.
     */
    private class OnOrderResponseListener implements IResponse<OrderResponse> {
        Context context;
        long amount;
        String extension;
        CallbackHandler.OnChargeListener onChargeListener;
        String orderId;
        String goodName;
        String serverNo;
        String roleName;
        String rolelevel;
        boolean isFixed;

        public OnOrderResponseListener(Context context, String orderId, final String goodName,
                                       long amount, String serverNo,
                                       String roleName, String rolelevel,
                                       boolean isFixed, String extension,
                                       final CallbackHandler.OnChargeListener onChargeListener) {
            this.context = context;
            this.orderId = orderId;
            this.goodName = goodName;
            this.amount = amount;
            this.serverNo = serverNo;
            this.roleName = roleName;
            this.rolelevel = rolelevel;
            this.isFixed = isFixed;
            this.extension = extension;
            this.onChargeListener = onChargeListener;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(final OrderResponse t) {
            //根据配置信息判断sdk支付方式
            JsonObject jsonObject = t.getData();
            // The caller's values are added under cp_ keys to the server's order object. A key
            // with the same name in that object is replaced.
            jsonObject.addProperty("cp_orderId", orderId == null ? "" : orderId);
            jsonObject.addProperty("cp_goodName", goodName == null ? "" : goodName);
            jsonObject.addProperty("cp_amount", amount);
            jsonObject.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            jsonObject.addProperty("cp_roleName", roleName == null ? "" : roleName);
            jsonObject.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
            jsonObject.addProperty("cp_isFixed", isFixed);
            jsonObject.addProperty("cp_extension", extension == null ? "" : extension);

            // check_pay must be present in the order data. "1" selects the third-party platform
            // and anything else selects the default.
            boolean payThird = "1".equals(jsonObject.get("check_pay").getAsString());

            // The field is replaced by a wrapper, so every later path reports CLS pay events as
            // well. On success it also passes order_id and cp_amount to the assist manager.
            final CallbackHandler.OnChargeListener originalListener = onChargeListener;
            onChargeListener = new CallbackHandler.OnChargeListener() {
                @Override
                public void onSuccess(PayResult payResult) {
                    ClsEventManager.payChannelSuccess();
                    if (originalListener != null) {
                        originalListener.onSuccess(payResult);
                    }
                    try {
                        JSONObject object = new JSONObject();
                        object.put("order_id", jsonObject.get("order_id").getAsString());
                        object.put("amount", jsonObject.get("cp_amount").getAsString());
                        AssistSdkManager.getInstance(context).onPay((Activity) context, object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (originalListener != null) {
                        originalListener.onFailure(errorCode, errorMsg);
                    }
                    // A CLS failure event is sent only when the server data carries an order id.
                    // The game listener is called either way.
                    if (jsonObject.has("order_id")) {
                        ClsEventManager.payChannelFailure(errorCode, errorMsg, jsonObject.get("order_id").getAsString());
                    }
                }
            };

            // Four cases come from check_pay and the server switches. Third-party pay with at
            // least one switch on pays directly, and with both off it inits that platform first.
            // Default pay with at least one switch off pays directly, and with both on it inits
            // the default first, because initThirdOrLnSdk skipped it. For example, check_pay "0"
            // with login on and pay off is the third case.
            if (payThird && (FusionSdkContext.initResult.isOpenLogin() || FusionSdkContext.initResult.isOpenPay())) {
                LogUtil.Info.i(TAG, "mThridPartyPlatform.charge");
                ClsEventManager.startChannelPay(jsonObject);
                mThridPartyPlatform.orderAndPay(context, jsonObject, onChargeListener);
            } else if (payThird && !FusionSdkContext.initResult.isOpenLogin() && !FusionSdkContext.initResult.isOpenPay()) {
                ClsEventManager.startChannelInit();
                LogUtil.Info.i(TAG, "mThridPartyPlatform.init and charge");
                // The init runs on demand. On failure, both a CLS init failure and the wrapped
                // listener's pay failure are reported.
                mThridPartyPlatform.init((Activity) context, mParamProperties, new CallbackHandler.OnInitListener() {

                    @Override
                    public void onSuccess() {
                        ClsEventManager.initChannelSuccess();
                        ClsEventManager.startChannelPay(jsonObject);
                        mThridPartyPlatform.orderAndPay(context, jsonObject, onChargeListener);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ClsEventManager.initChannelFailure(errorCode, errorMsg);
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(errorCode, errorMsg);
                        }
                    }
                });
            } else if (!payThird && (!FusionSdkContext.initResult.isOpenLogin() || !FusionSdkContext.initResult.isOpenPay())) {
                LogUtil.Info.i(TAG, "mValroVanPlatform.charge");
                ClsEventManager.startChannelPay(jsonObject);
                mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
            } else if (!payThird && FusionSdkContext.initResult.isOpenLogin() && FusionSdkContext.initResult.isOpenPay()) {
                LogUtil.Info.i(TAG, "mValroVanPlatform.init and charge");
                ClsEventManager.startChannelInit();
                mDefaultPlatform.init((Activity) context, mParamProperties, new CallbackHandler.OnInitListener() {

                    @Override
                    public void onSuccess() {
                        ClsEventManager.initChannelSuccess();
                        ClsEventManager.startChannelPay(jsonObject);
                        mDefaultPlatform.orderAndPay(context, jsonObject, onChargeListener);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ClsEventManager.initChannelFailure(errorCode, errorMsg);
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(errorCode, errorMsg);
                        }
                    }
                });
            } else {
                LogUtil.Info.i(TAG, Constant.Message.NO_PAYMENT);
                if (onChargeListener != null) {
                    onChargeListener.onFailure(-103, Constant.Message.NO_PAYMENT);
                }
            }
        }

        @Override
        public void onError(ValroVanFusionException e) {
            // A failed order request reaches the caller's own listener, which has not been wrapped
            // yet at this point.
            if (onChargeListener != null) {
                onChargeListener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * Each name is tested by its own if block. A name whose block does not return falls through to
     * the forwarding at the end. A name whose block returns is never forwarded to the assist
     * manager or the platforms. For example, sendValrovanUid stores its ids and is then forwarded,
     * while getChannelLabel returns early.
     */
    public Object valroVanInvokeMethod(final Activity activity, String methodName, String params) {
        LogUtil.Info.i(TAG, "invokeMethod=" + methodName);
        LogUtil.Data.i(TAG, "invokeMethodParam=" + params);
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanInvokeMethod", "游戏调用leNiuInvokeMethod方法-->methodName:" + methodName + ",params:" + params);
        if ("sendValrovanUid".equals(methodName)) {
            LogUtil.Info.i(TAG, "params=" + params);
            try {
                JSONObject jsonObject = new JSONObject(params);
                // String.valueOf turns a JSON number into its text. If role_id is missing, the uid
                // is still updated before the JSONException is printed.
                mValrovanUid = String.valueOf(jsonObject.get("uid"));
                mRoleId = String.valueOf(jsonObject.get("role_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // getRecord answers only through the callback. A null init result throws inside the try,
        // and then no callback is sent.
        if ("getRecord".equals(methodName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("record_number", FusionSdkContext.initResult.getRecord_number());
                object.put("record_number_url", FusionSdkContext.initResult.getRecord_number_url());

                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The label is computed twice, so the trace entry is written twice.
        if ("getChannelLabel".equals(methodName)) {
            CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, null);
            return getChannelLabel(activity);
        }

        if ("getVertifyKey".equals(methodName)) {
            LogUtil.Data.i(TAG, "getVertifyKey=" + getVerifyKey());
            return getVerifyKey();
        }

        // Returns false when there is no init result, and also skips the platform forwarding.
        if ("isVertify".equals(methodName)) {
            LogUtil.Data.i(TAG, "isVertify=" + isVerify());
            return isVerify();
        }
        if ("getH5Url".equals(methodName)) {
            return getH5Url();
        }
        // bindPhone does not return here, so it is also forwarded after opening the bind page.
        if ("bindPhone".equals(methodName)) {
            valroVanBindPhone(activity);
        }
        if ("isNotchScreen".equals(methodName)) {
            return isNotchScreen(activity);
        }
        // Both the callback and the return call isEmulator, so the check and its trace entry run
        // twice.
        if ("isEmulator".equals(methodName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("isEmulator", isEmulator(activity));
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isEmulator(activity);
        }
        // The Spec variants return the value without sending a callback.
        if ("isEmulatorSpec".equals(methodName)) {
            return isEmulator(activity);
        }
        // Returns fusionVer, which holds the ln_fusion_ver property.
        if ("getAdId".equals(methodName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("getAdId", FusionSdkContext.fusionVer);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return FusionSdkContext.fusionVer;
        }
        // Start and end dates are parsed as yyyy-MM-dd, and the push time by changeTimeToMs. A
        // missing key throws JSONException, which is logged, and nothing is scheduled.
        if ("setNotification".equals(methodName)) {
            LogUtil.Info.i(TAG, "本地消息推送---时间段定点推送");
            try {
                JSONObject jsonObject = new JSONObject(params);
                String title = String.valueOf(jsonObject.get("title"));
                String content = String.valueOf(jsonObject.get("content"));
                String startDate = String.valueOf(jsonObject.get("startTime"));
                String endDate = String.valueOf(jsonObject.get("endTime"));
                String datatime = String.valueOf(jsonObject.get("pushTime"));

                LogUtil.Info.i(TAG, "本地消息推送---json获取成功---title：" + title + "/content：" + content + "/startTime："
                        + startDate + "timeChange->" + AndroidUtil.changeDataToMs(startDate, "yyyy-MM-dd")
                        + "/endTime：" + endDate + "timeChange->" + AndroidUtil.changeDataToMs(endDate, "yyyy-MM-dd")
                        + "/pushTime：" + datatime + "timeChange->" + AndroidUtil.changeTimeToMs(datatime));

                AndroidUtil.setNotification(activity, title, content, AndroidUtil.changeDataToMs(startDate, "yyyy-MM-dd"), AndroidUtil.changeDataToMs(endDate, "yyyy-MM-dd"), AndroidUtil.changeTimeToMs(datatime));
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.Info.i(TAG, "本地消息推送---json转化错误---" + e.toString());
            }
        }
        // Sends an empty object through the callback.
        if ("getPermissionState".equals(methodName)) {
            JSONObject object = new JSONObject();
            try {
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if ("toSetting".equals(methodName)) {
        }
        if ("getAndroid_ID".equals(methodName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("androidId", AndroidUtil.getAndroid_ID(activity));
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null init result throws inside the try, so no callback is sent.
        if ("isSupportPc".equals(methodName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("isSupport", FusionSdkContext.initResult.getIsScan());
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Reloads channel.properties into the shared properties. Any key present in the file
        // replaces the current value, including values written since construction. The callback
        // then reports seven of them, and a missing key is omitted from the JSON.
        if ("getChannelParm".equals(methodName)) {
            try {
                AssetManager assets = activity.getAssets();
                InputStream open = assets.open("channel.properties");
                this.mParamProperties.load(open);

                JSONObject object = new JSONObject();
                try {
                    object.put("ln_fusion_ad_ver", mParamProperties.getProperty("ln_fusion_ad_ver"));
                    object.put("ln_appid", mParamProperties.getProperty("ln_appid"));
                    object.put("ln_fusion_ver", mParamProperties.getProperty("ln_fusion_ver"));
                    object.put("ln_fusion_appkey", mParamProperties.getProperty("ln_fusion_appkey"));
                    object.put("ln_appkey", mParamProperties.getProperty("ln_appkey"));
                    object.put("ln_fusion_appid", mParamProperties.getProperty("ln_fusion_appid"));
                    object.put("ln_channel", mParamProperties.getProperty("ln_channel"));
                    CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                open.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reports the id through the callback only. getDeviceUUIDSpec returns it directly.
        if ("getDeviceUUID".equals(methodName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("uuid", AndroidUtil.getUniqueID(activity));
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if ("getDeviceUUIDSpec".equals(methodName)) {
            return AndroidUtil.getUniqueID(activity);

        }
        // Runs the root check twice, once for the callback and once for the return.
        if ("isRoot".equals(methodName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("is_root", AndroidUtil.isDeviceRooted());
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return AndroidUtil.isDeviceRooted();
        }
        // A null init result throws inside the try, so the callback is skipped, and the return
        // then yields null.
        if ("getAccessToken".equals(methodName)) {
            JSONObject object = new JSONObject();
            try {
                object.put("access_token", FusionSdkContext.initResult.getAccessToken());
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return FusionSdkContext.initResult == null ? null : FusionSdkContext.initResult.getAccessToken();
        }
        // Two manufacturers, matched by name, are read from their own system settings, where value
        // 1 and value 4 respectively mean on. Other devices ask PowerManager. Below Lollipop, or
        // when a setting is missing, the mode stays off. For example, a setting value of 4 on the
        // second manufacturer yields "1".
        if ("isPowerSaveMode".equals(methodName)) {
            String savingMode = "0";
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            boolean mode = false;

            LogUtil.Info.e(TAG, "当前设备--" + Build.MANUFACTURER);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    LogUtil.Info.e(TAG, "Xiaomi");
                    try {
                        mode = Settings.System.getInt(activity.getContentResolver(), "POWER_SAVE_MODE_OPEN") == 1;
                        LogUtil.Info.e(TAG, "Xiaomi-----" + mode);
                    } catch (Settings.SettingNotFoundException e) {
                        LogUtil.Info.e(TAG, "Error");
                    }
                } else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                    LogUtil.Info.e(TAG, "Huawei");
                    try {
                        int value = Settings.System.getInt(activity.getContentResolver(), "SmartModeStatus");
                        LogUtil.Info.e(TAG, "Huawei--value:" + value);
                        mode = value == 4;
                        LogUtil.Info.e(TAG, "Huawei-----" + mode);
                    } catch (Settings.SettingNotFoundException e) {
                        LogUtil.Info.e(TAG, "Error");
                    }
                } else {
                    mode = powerManager.isPowerSaveMode();
                    LogUtil.Info.e(TAG, "isPowerSaving:" + mode);
                }
            }
            if (mode) {
                savingMode = "1";
            }
            // The callback sends saveMode "1" or "0", and the same string is returned below.
            JSONObject object = new JSONObject();
            try {
                object.put("saveMode", savingMode);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The receiver is registered once until onDestroy unregisters it, so later queries
            // reuse it.
            if (!mIsRegBatteryReci) {
                LogUtil.Info.e("SdkAgent", "register battery mode receiver");
                // Registers for the platform power-save action plus two vendor actions.
                // BatteryModeReceiver reads each action's own extras.
                IntentFilter intent = new IntentFilter();
                intent.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
                intent.addAction("huawei.intent.action.POWER_MODE_CHANGED_ACTION");
                intent.addAction("miui.intent.action.POWER_SAVE_MODE_CHANGED");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent.addAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                }
                // From Android 14 (target 34) a receiver of other apps' broadcasts (the vendors') must say so.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(mBatteryModeReceiver = new BatteryModeReceiver(), intent, Context.RECEIVER_EXPORTED);
                } else {
                    activity.registerReceiver(mBatteryModeReceiver = new BatteryModeReceiver(), intent);
                }
                mIsRegBatteryReci = true;
            }
            return savingMode;
        }
        // Reports the is_show_yf flag under the name is_show_redbate.
        if ("is_show_redbate".equals(methodName)) {
            LogUtil.Info.e(TAG, "is_show_redbate-is_show_yf:" + FusionSdkContext.is_show_yf);
            JSONObject object = new JSONObject();
            try {
                object.put("is_show_redbate", FusionSdkContext.is_show_yf);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The rebate panel is shown on the UI thread, because invoke calls may come from any
        // thread.
        if ("show_redbate".equals(methodName)) {
            LogUtil.Info.e(TAG, "研发调用-show_redbate-展开红包界面");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RebateManger.getInstance().showRedBate();
                }
            });
        }
        // Closes any open reward dialogs, then asks the server. Types "1" and "2" also require an
        // ext field, and a missing field throws before the request is sent.
        if ("checkRebateFinish".equals(methodName)) {
            LogUtil.Info.e(TAG, "研发调用-checkRebateFinish-提供研发查询是否有可领取的奖励-" + params + "-" + System.currentTimeMillis());
            RedBateGetDialog.disRedBateDialogs();
            try {
                JSONObject jsonObject = new JSONObject(params);
                String type = String.valueOf(jsonObject.get("type"));
                String ext = "";
                if (type.equals("1") || type.equals("2")) {
                    LogUtil.Info.e(TAG, "当前上报类型需获取透传参数，为等级或累充");
                    ext = String.valueOf(jsonObject.get("ext"));
                } else {
                    LogUtil.Info.e(TAG, "当前上报类型需获取透传参数，为非等级或累充");
                }
                OkHttpAsyncTask task = new OkHttpAsyncTask<CheckReBateResponse>(new IResponse<CheckReBateResponse>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(final CheckReBateResponse t) {
                        if (t.data.getCode().equals("0") || t.data.getCode() == "0") {
                            LogUtil.Info.e("lnsdk", "1getIs_finish-" + t.data.getIs_finish());
                            if (t.data.getIs_finish().equals("1") || t.data.getIs_finish() == "1") {
                                LogUtil.Info.e("lnsdk", "2getIs_finish-" + t.data.getIs_finish());
                                List<CheckReBateResponse.RedContent> content = t.data.getContent();
                                // The list is reversed in place, and one non-cancelable dialog is
                                // opened per entry, so the server's first entry is shown last.
                                Collections.reverse(content);
                                LogUtil.Info.e("lnsdk", "红包数组长度-" + content.size());
                                for (int i = 0; i <= content.size() - 1; i++) {
                                    LogUtil.Info.e("lnsdk", "当前数组下标-" + i + "红包数组id-" + content.get(i).getId() + "-红包数组内容-" + content.get(i).getDesc());
                                    RedBateGetDialog redBateGetDialog = new RedBateGetDialog(activity, content.get(i).getDesc(), RebateManger.getInstance().getReBateFloatView(), content.get(i).getTk(), t.data.getType(), ResourcesUtil.get().getStyle("MyDialogStyle"));
                                    redBateGetDialog.show();
                                    redBateGetDialog.setCancelable(false);
                                    RedBateGetDialog.redBateGetDialogList(redBateGetDialog);
                                }
                            } else {
                                LogUtil.Info.e("lnsdk", "getIs_finish为0");
                            }
                        } else {
                            LogUtil.Info.e("lnsdk", "判断是否可领取红包接口访问未成功");
                        }
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        LogUtil.Info.e("lnsdk", e.getMessage());
                    }

                }, CheckReBateResponse.class, activity);
                // Marked non-cancelable, so OkHttpAsyncTask.stopAllHttpTask in onStop does not
                // cancel this request.
                task.setCancelAble(false);
                task.execute(NetMsgHandler.createCheckReBateRequest(FusionSdkContext.rebate_tk, type, ext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the JSON object itself and uses a fixed channel label instead of
        // getChannelLabel. A JSON failure falls through to the forwarding.
        if ("getLnUnionUid".equals(methodName)) {
            LogUtil.Info.e(TAG, "研发调用-getLnUnionUid-小游戏相关接口");
            JSONObject object = new JSONObject();
            try {
                object.put("ln_union_uid", FusionSdkContext.curUserId);
                object.put("ln_fusion_appid", FusionSdkContext.fusionAppId);
                object.put("ln_fusion_uid", FusionSdkContext.fuUid);
                CallbackHandler.compatCallback("valrovan", "ValroVanPlatform", "getLnUnionUid", object);
                return object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag comes from the properties as a string, defaulting to "false".
        if ("isSupportOneTapPay".equals(methodName)) {
            JSONObject object = new JSONObject();
            String value = mParamProperties.getProperty("is_support_onetap_pay", "false");

            try {
                object.put("isSupportOneTapPay", value);

                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shows the overlay that onRequestPermissionsResult removes later. is_show is reported as
        // the string "true" only when title and docs were both present.
        if ("showPermissionDocs".equals(methodName)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String title = jsonObject.getString("title");
                String docs = jsonObject.getString("docs");
                PermissionManager.getInstance().showPermissionDocsView(activity, title, docs);
                JSONObject object = new JSONObject();
                object.put("is_show", "true");

                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null ipInfo is reported as an empty string.
        if ("getIpInfo".equals(methodName)) {
            LogUtil.Info.i(TAG, "研发调用-getIpInfo");
            JSONObject object = new JSONObject();
            try {
                object.put("ip_info", FusionSdkContext.ipInfo == null ? "" : FusionSdkContext.ipInfo);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if ("sendGameZoneId".equals(methodName)) {
            valroVanReportMethod(activity, "sendGameZoneId", params);
        }

        if ("clientEvent".equals(methodName)) {
            valroVanReportMethod(activity, "clientEvent", params);
        }

        // Reads event_name and event_properties as strings and reports them. A missing field is
        // printed, and nothing is reported.
        if ("reportEvent".equals(methodName)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                valroVanReportMethod(activity, jsonObject.getString("event_name"), jsonObject.getString("event_properties"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if("roleCeatePage".equals(methodName)){
            valroVanReportMethod(activity, "roleCeatePage", params);
        }
        if("initialize".equals(methodName)){
            valroVanReportMethod(activity, "initialize", params);
        }
        if("selectServer".equals(methodName)){
            valroVanReportMethod(activity, "selectServer", params);
        }
        if("finishServer".equals(methodName)){
            valroVanReportMethod(activity, "finishServer", params);
        }
        if("clearCacheReport".equals(methodName)){
            valroVanReportMethod(activity, "clearCacheReport", params);
        }
        if("gameCert".equals(methodName)){
            valroVanReportMethod(activity, "gameCert", params);
        }
        if("enterGame".equals(methodName)){
            valroVanReportMethod(activity, "enterGame", params);
        }
        if("gameLoadReportEvent".equals(methodName)){
            valroVanReportMethod(activity, "gameLoadReportEvent", params);
        }
        // Reports under the gameLoadReportEvent name, then calls the public SDK's invoke method
        // with gdt_tutorial_finish. tutorial_finish itself is also forwarded below.
        if("tutorial_finish".equals(methodName)){
            valroVanReportMethod(activity, "gameLoadReportEvent", params);
            ValroVanSdk.getInstance(activity).valroVanInvokeMethod(activity, "gdt_tutorial_finish", params);
        }
        // params is taken as the icon name, and the switch result is reported as success.
        if("setIconName".equals(methodName)){
            try {
                boolean success = IconSwitchUtil.switchToIcon(activity, params);
                JSONObject object = new JSONObject();
                object.put("success", success);

                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", methodName, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Every name not returned above reaches the assist manager. Then the third-party platform,
        // for repackaged builds, or the default platform answers, and its result is returned. An
        // exception yields null.
        try {
            AssistSdkManager.getInstance(activity).invokeMethod(activity, methodName, params);
            if (isRepackage) {
                return mThridPartyPlatform.invokeMethod(activity, methodName, params);
            } else {
                return mDefaultPlatform.invokeMethod(activity, methodName, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public void valroVanVerifiMobile(Context pContext, CallbackHandler.OnVerifiMobileListener pVerifiListener) {
        LNTraceCheckSDK.addTraceInfo(pContext, TraceType.GAME_LOG, "valroVanVerifiMobile", "研发调用leNiuVerifiMobile");

        try {
            // Exceptions from either platform are printed, and the listener is not called for
            // them.
            if (isRepackage) {
                mThridPartyPlatform.verifiMobile(pContext, pVerifiListener);
            } else {
                mDefaultPlatform.verifiMobile(pContext, pVerifiListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void valroVanBindPhone(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valroVanBindPhone", "研发调用leNiuBindPhone");

        // Only repackaged builds with a user id open the bind page. Other builds do nothing, and a
        // missing user id only logs.
        if (isRepackage) {
            if (FusionSdkContext.curUserId == null) {
                LogUtil.Info.i(TAG, "Invalid login token");
            } else {
                valrovanOpenWeb(activity, "lnSdkUrl://uc/user/bind");
            }
        }
    }

    /**
     * Once init has succeeded, the URL is first resolved through the server and the returned URL
     * is opened. A request error shows a toast and opens the original URL. Otherwise the URL opens
     * as given.
     */
    public void valrovanOpenWeb(final Activity activity, final String url) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "valrovanOpenWeb", "研发调用leniuOpenWeb:" + url);
        if (isRepackage) {
            if (FusionSdkContext.isInitSucc()) {
                OkHttpAsyncTask httpTask = new OkHttpAsyncTask<RediretUrlResponse>(new IResponse<RediretUrlResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        Toast.makeText(activity, Constant.Message.HTTP_CONNECT_ERROR, Toast.LENGTH_SHORT).show();
                        FloatWebViewActivity.start(activity, url);
                    }

                    @Override
                    public void onComplete(RediretUrlResponse t) {
                        FloatWebViewActivity.start(activity, t.data.getUrl());
                    }
                }, RediretUrlResponse.class, activity);

                httpTask.execute(NetMsgHandler.createRedirectUrlRequest(url));
            } else {
                FloatWebViewActivity.start(activity, url);
            }

        } else {
            FloatWebViewActivity.start(activity, url);
        }
    }

    /**
     * Non-repackaged builds always report the channel "valrovan", whatever ln_channel says.
     */
    public String getChannelLabel(Activity activity) {
        String result = "";
        if (isRepackage) {
            result = FusionSdkContext.channel;
        } else {
            result = "valrovan";
        }

        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "getChannelLabel", "研发调用getChannelLabel:" + result);
        return result;
    }

    /**
     * Each call also stores the value in ConfigWrapper under adver_ext, so init and role
     * collection refresh it. A missing platform gives an empty string.
     */
    private String getThirdPartyAdverExt() {
        String adverExt = (mThridPartyPlatform != null) ? mThridPartyPlatform.getAdverExt() : "";
        ConfigWrapper.getInstance().put("adver_ext", adverExt);
        return adverExt;
    }

    /**
     * hasNotch runs twice, once for the trace entry and once for the result.
     */
    public boolean isNotchScreen(Activity activity) {
        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "isNotchScreen", "研发调用isNotchScreen:" + DisplayAdapter.hasNotch(activity));
        return DisplayAdapter.hasNotch(activity);
    }

    public boolean isEmulator(Activity activity) {

        LNTraceCheckSDK.addTraceInfo(activity, TraceType.GAME_LOG, "isEmulator", "研发调用isEmulator:" + AndroidUtil.isEmulator(activity));
        return AndroidUtil.isEmulator(activity);
    }

    /**
     * Returns an empty string when there is no init result. The trace entry uses the same guard.
     */
    public String getVerifyKey() {
        LNTraceCheckSDK.addTraceInfo(
                FusionSdkContext.initContext,
                TraceType.GAME_LOG,
                "getVerifyKey",
                "研发调用getVerifyKey:" + (FusionSdkContext.initResult == null ? "" : FusionSdkContext.initResult.getVertifyKey()));
        return (FusionSdkContext.initResult != null) ? FusionSdkContext.initResult.getVertifyKey() : "";
    }

    /**
     * Returns false when there is no init result.
     */
    public boolean isVerify() {
        LNTraceCheckSDK.addTraceInfo(
                FusionSdkContext.initContext,
                TraceType.GAME_LOG,
                "isVerify",
                "研发调用isVerify:" + ((FusionSdkContext.initResult == null) ? false : FusionSdkContext.initResult.isVertify()));
        return (FusionSdkContext.initResult == null) ? false : FusionSdkContext.initResult.isVertify();
    }

    /**
     * Returns an empty string when there is no init result.
     */
    public String getH5Url() {
        LNTraceCheckSDK.addTraceInfo(
                FusionSdkContext.initContext,
                TraceType.GAME_LOG,
                "getH5Url",
                "研发调用getH5Url:" + (FusionSdkContext.initResult == null ? "" : FusionSdkContext.initResult.getH5Url()));
        return (FusionSdkContext.initResult != null) ? FusionSdkContext.initResult.getH5Url() : "";
    }

    /**
     * Each recognised change reports saveMode through a callback with the fixed channel valrovan.
     * For the two vendor actions, the callback is sent only when the expected extra is present.
     * For other actions, only the platform power-save action reports.
     */
    public class BatteryModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.Info.e(TAG, intent.getAction());
            String isPowerSaving = "0";
            if (intent.getAction().equals("huawei.intent.action.POWER_MODE_CHANGED_ACTION")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("state")) {
                    int state = intent.getExtras().getInt("state");
                    if (state == 1) {//开启状态
                        isPowerSaving = "1";
                    } else if (state == 0) {//未开启状态
                        isPowerSaving = "0";
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("saveMode", isPowerSaving);
                        CallbackHandler.compatCallback("valrovan", "SdkAgent", "isPowerSaveMode", object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.Info.e(TAG, "华为省电模式开启：" + intent.getIntExtra("state", 0));//结果为0/1，0为关闭，1为开启
            } else if (intent.getAction().equals("miui.intent.action.POWER_SAVE_MODE_CHANGED")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("POWER_SAVE_MODE_OPEN")) {
                    boolean isOpen = intent.getExtras().getBoolean("POWER_SAVE_MODE_OPEN");
                    if (isOpen) {
                        isPowerSaving = "1";
                    } else {
                        isPowerSaving = "0";
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("saveMode", isPowerSaving);
                        CallbackHandler.compatCallback("valrovan", "SdkAgent", "isPowerSaveMode", object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.Info.e(TAG, "小米省电模式开启：" + intent.getBooleanExtra("POWER_SAVE_MODE_OPEN", false));//结果为Boolean，TRUE为开启，FALSE为关闭
            } else {
                // The battery-optimization settings action is registered too, but it reaches this
                // branch and sends no callback.
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                String action = intent.getAction();
                LogUtil.Info.e("SdkAgent", "onReceive action : " + action);
                if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
                    // Below Lollipop the platform action sends no callback, and the final log
                    // shows "0".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (powerManager.isPowerSaveMode()) {
                            isPowerSaving = "1";
                        } else {
                            isPowerSaving = "0";
                        }
                        JSONObject object = new JSONObject();
                        try {
                            object.put("saveMode", isPowerSaving);
                            CallbackHandler.compatCallback("valrovan", "SdkAgent", "isPowerSaveMode", object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            LogUtil.Info.e(TAG, "powersavechange:isPowerSaveMode- " + isPowerSaving);
        }
    }

}
