/*
 * Holds process-wide SDK state in public static fields that other code reads and writes directly,
 * without synchronisation. Alongside login, version and configuration values, it tracks the
 * battery level and charging state. onCreate registers a receiver for battery-change broadcasts
 * that keeps batteryPercent and isCharge current, and onDestroy unregisters it, so the two calls
 * are meant to be paired on the same context. isInitSucc reports whether an initialisation result
 * has been stored.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.dto.CheckDiffUpdateResponse;
import com.valrovan.sdk.dto.CheckUpdateResponse;
import com.valrovan.sdk.vo.InitResult;

/**
 * 全局上下文
 */
public class FusionSdkContext {

    public static Activity initContext;
    public static String loginId;

    public static float magneticX;
    public static float magneticY;
    public static float magneticZ;
    public static boolean isCharge;// 是否正在充电
    public static int batteryPercent; //电池的剩余电量

    /**
     * 当前平台登录的用户id
     */
    public static String curUserId;
    /**
     * 当前平台登录的用户帐号
     */
    public static String curAccount;
    /**
     * 当前游戏登录令牌
     */
    public static String curToken;

    public static long expireTime;
    public static String lnVerGame;
    public static String lnVerChannel;// 渠道
    public static String lnVerFusion;
    public static String lnVerOfficial;
    public static String lnVerPush;
    public static String lnVerPackageTime;
    public static String lnVerPatchTime;
    public static String lnSourceMd5;
    public static String lnAppId;
    @Deprecated
    public static CheckUpdateResponse checkUpdateRsp;
    @Deprecated
    public static CheckDiffUpdateResponse checkDiffUpdateRsp;
    public static CheckCompatUpdateResponse checkCompatUpdateRsp;

    public static String fusionVer;
    public static String gameId;
    public static String fusionAppId;
    public static String fusionAppKey;
    /**
     * 广告的版本号
     */
    public static String fusionAdVer;
    public static String language;
    public static String channel;
    public static String source;
    public static String host;
    public static String certMsg;
    public static String fuUid;
    public static String ipInfo;
    public static String rebate_tk;
    public static boolean forceDefaultPlatformPay;
    public static String serverId;
    /**
     * String flags that start as "0" until other code overwrites them.
     */
    public static String clound_game = "0";
    public static String is_show_yf = "0";
    public static String gameLabel;
    /**
     * Holds only the receiver from the latest onCreate; a second onCreate replaces the reference,
     * and onDestroy can then unregister only that newest receiver.
     */
    private static BatteryReceiver mReceiver;
    public static boolean isLoginning;

    public static boolean isNotAutoLogin;


    /**
     * 初始化结果
     */
    public static InitResult initResult;

    /**
     * 判断是否初始化
     */
    public static boolean isInitSucc() {
        // Any non-null result counts as initialised; the content of initResult is not checked.
        return initResult != null;
    }


    /**
     * 创建
     */
    public static void onCreate(Context context) {
        //注册广播
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The battery-changed broadcast is sticky, so the receiver gets the current battery state
        // right after registration rather than waiting for the next change.
        mReceiver = new BatteryReceiver();
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * If onCreate never ran or the receiver is already unregistered, the exception from
     * unregisterReceiver is caught and printed instead of propagating.
     */
    public static void onDestroy(Context context) {
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //intent系统内置电池电量信息
            int current = intent.getExtras().getInt("level");// 获得当前电量
            int total = intent.getExtras().getInt("scale");// 获得总电量
            // Multiplying before dividing keeps integer division from dropping to 0, e.g. level 37
            // on scale 50 gives 3700 / 50 = 74.
            int percent = current * 100 / total;
            // A missing status extra defaults to unknown; only the charging status sets isCharge,
            // so full or discharging both give false.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            FusionSdkContext.batteryPercent = percent;
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                FusionSdkContext.isCharge = true;
            } else {
                FusionSdkContext.isCharge = false;
            }
        }

    }
}
