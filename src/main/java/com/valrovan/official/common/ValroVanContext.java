/*
 * Process-wide static state shared across the official SDK. It holds the context and app info, the
 * host and language choices, the initialization status and server switches, and the logged-in user
 * with its login response. All fields are plain public statics, so any reader sees whatever value
 * the last writer set.
 */
package com.valrovan.official.common;

import android.content.Context;

import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.dto.LoginResponse;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.UserBean;

/**
 * 官方SDK全局状态
 */
public class ValroVanContext {

    /**
     * The four init states. isInitSucc checks only for INIT_SUCCESS, so NONE, RUNNING and FAILURE
     * all read as not initialized.
     */
    public static final int INIT_NONE = 0;
    public static final int INIT_RUNNING = 1;
    public static final int INIT_SUCCESS = 2;
    public static final int INIT_FAILURE = 3;

    public static Context context;
    public static AppInfo appInfo;
    public static String host;
    public static String language;
    public static String source_language;
    public static String clound_game = "0";

    /**
     * 初始化状态，INIT_SUCCESS(2) 为成功；由 InitialManager 维护
     */
    public static int initStatus = INIT_NONE;
    /**
     * 初始化返回的开关与公告，初始化成功前为全默认值
     */
    public static InitializeResponse.Data initResultBean = new InitializeResponse.Data();

    public static boolean isLogin;
    public static UserBean currentUser;
    public static CertResult certResult;
    public static int is_reg;
    public static int account_type;
    public static LoginResponse loginResponse;

    public static boolean isInitSucc() {
        return initStatus == INIT_SUCCESS;
    }
}
