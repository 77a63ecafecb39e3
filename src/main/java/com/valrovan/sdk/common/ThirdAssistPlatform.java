package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import com.valrovan.sdk.vo.InitResult;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 第三方平台实现的基类, 用于统计平台接入
 * <p>
 * 扩展的第三方平台都需要实现此抽象类
 */
public abstract class ThirdAssistPlatform {

    /**
     * 事件类型:创建角色
     */
    public static final String EVENT_CREATE_ROLE = "1";

    /**
     * 事件类型:用户升级
     */
    public static final String EVENT_LEVEL_UP = "2";

    /**
     * 事件类型:进入游戏
     */
    public static final String EVENT_ENTER_SERVER = "3";

    /**
     * data参数:事件类型
     */
    public static final String KEY_EVENT = "event";

    /**
     * data参数:当前角色等级
     */
    public static final String KEY_LEVEL = "level";

    /**
     * data参数:订单号
     */
    public static final String KEY_ORDERID = "order_id";

    /**
     * data参数:支付金额
     */
    public static final String KEY_AMOUNT = "amount";

    /**
     * data参数:当前区服ID
     */
    public static final String KEY_SERVERID = "server_id";

    /**
     * data参数:角色ID
     */
    public static final String KEY_ROLEID = "roleid";

    /**
     * data参数:角色创建时间
     */
    public static final String KEY_CREATETIME = "roleCreateTime";

    /**
     * data参数:扩展参数
     */
    public static final String KEY_EXT = "ext";

    /**
     * 当前平台的 TAG，用于日志输出
     */
    public abstract String getTag();

    /**
     * 初始化
     *
     * @param activity 主 activity
     */
    public abstract void init(Activity activity, Properties initConfig);

    /**
     * 登录
     *
     * @param activity 主 activity
     */
    public abstract void onLogin(Activity activity, String... extra);

    /**
     * 退出登录
     *
     * @param activity 主 activity
     */
    public abstract void onLogout(Activity activity, String... extra);

    /**
     * 数据收集回调
     *
     * @param activity 主 activity
     * @param data     收集的用户/角色数据
     */
    public abstract void onCollectData(Activity activity, JSONObject data);

    /**
     * 退出游戏
     *
     * @param activity 主 activity
     */
    public abstract void onExit(Activity activity);

    /**
     * 支付
     *
     * @param activity 主 activity
     */
    public abstract void onPay(Activity activity, JSONObject data);

    // ===========begin activity life cycle===============

    /**
     * 与由主Activity的生命周期方法对应
     *
     * @param activity 主 activity
     */
    public abstract void onCreate(Activity activity);

    /**
     * Each lifecycle hook is abstract, so every subclass must implement all of them, even as empty
     * bodies.
     */
    public abstract void onStart(Activity activity);


    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onRestart(Activity activity);

    /**
     * onNewIntent and onActivityResult receive no Activity, unlike the other lifecycle hooks.
     */
    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Default is a no-op. Only platforms that need permission results override it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}

    // ===========end activity life cycle===============

    /**
     * 主sdk初始化完成回调
     */
    public void onInitCompleted(InitResult initResult){}

    /**
     * Default is a no-op. methodName and params are passed through as-is, with no parsing or
     * validation here.
     */
    public void invokeMethod(Activity activity,String methodName,String params){

    }

    /**
     * Default is a no-op, with the same pass-through contract as invokeMethod.
     */
    public void reportMethod(Activity activity, String methodName, String params){
        
    }
}
