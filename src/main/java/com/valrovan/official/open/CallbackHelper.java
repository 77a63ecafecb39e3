/*
 * Relays official SDK login, logout and payment results to listeners kept in static fields. At any
 * time there is at most one login listener and one charge listener, and each setter replaces the
 * previous one. Each dispatch method skips the call when its listener is null. Login success,
 * login failure and charge failure are logged before dispatch, while logout and charge success are
 * not.
 */
package com.valrovan.official.open;

import com.valrovan.official.util.LogUtil;

/**
 * 官方SDK回调：平台适配层用 setOnLoginListener 注册登录/登出监听，
 * 支付监听由每次下单 setOnChargeListener 设置
 */
public class CallbackHelper {
    private static final String TAG = "CallbackHelper";

    /**
     * Static, so the login listener outlives any one Activity until it is replaced or set to null.
     */
    private static OnLoginListener sOnLoginListener;
    /**
     * Replaced for each order, so a result reaches the listener of the most recent order.
     */
    private static OnChargeListener sOnChargeListener;

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnLoginListener {
        void onLoginSuccess(String account, String unionUid, String loginToken);

        void onLoginFailure(int errorCode, String errorMsg);

        void onLogoutSuccess();
    }

    public interface OnChargeListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnExitListener {
        void onGameExit();
    }

    public static void setOnLoginListener(OnLoginListener listener) {
        sOnLoginListener = listener;
    }

    public static void setOnChargeListener(OnChargeListener listener) {
        sOnChargeListener = listener;
    }

    public static void onLoginSuccess(String account, String unionUid, String loginToken) {
        // Logs the account and uid but not the token.
        LogUtil.Info.i(TAG, "onLoginSuccess account=" + account + " uid=" + unionUid);
        if (sOnLoginListener != null) {
            sOnLoginListener.onLoginSuccess(account, unionUid, loginToken);
        }
    }

    /**
     * Logged even when no listener is set, so failures still show in the log.
     */
    public static void onLoginFailure(int errorCode, String errorMsg) {
        LogUtil.Info.e(TAG, "onLoginFailure " + errorCode + " " + errorMsg);
        if (sOnLoginListener != null) {
            sOnLoginListener.onLoginFailure(errorCode, errorMsg);
        }
    }

    /**
     * Reuses the login listener, so a logout is only reported if a login listener is set.
     */
    public static void onLogoutSuccess() {
        if (sOnLoginListener != null) {
            sOnLoginListener.onLogoutSuccess();
        }
    }

    /**
     * Nothing is logged and nothing happens when no charge listener is set.
     */
    public static void onChargeSuccess() {
        if (sOnChargeListener != null) {
            sOnChargeListener.onSuccess();
        }
    }

    public static void onChargeFailure(int errorCode, String errorMsg) {
        LogUtil.Info.e(TAG, "onChargeFailure " + errorCode + " " + errorMsg);
        if (sOnChargeListener != null) {
            sOnChargeListener.onFailure(errorCode, errorMsg);
        }
    }
}
