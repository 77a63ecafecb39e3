/*
 * Sends the web-payment order request for the logged-in user through a lazily created singleton.
 * NetMsgHandler builds the request and adds the login token and union uid from ValroVanContext.
 * The request then runs on an OkHttpAsyncTask that reports straight to the caller's listener.
 */
package com.valrovan.official.logic;

import android.content.Context;

import com.valrovan.official.dto.WebOrderResponse;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;

/**
 * 网页支付下单：服务端返回支付页地址
 */
public class PayManager {

    private static PayManager sInstance;

    private PayManager() {
    }

    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    /**
     * The listener gets every callback directly, since no result is stored here.
     */
    public void doWebOrderRequest(Context context, String orderId, String goodName, long amount, String serverNo,
                                  String roleId, String roleName, String roleLevel, String extension,
                                  IResponse<WebOrderResponse> listener) {
        OkHttpAsyncTask<WebOrderResponse> task = new OkHttpAsyncTask<WebOrderResponse>(listener, WebOrderResponse.class, context);
        // Marked cancelable before execute, so the flag is already set when the task starts.
        task.setCancelAble(true);
        task.execute(NetMsgHandler.createWebOrderRequest(orderId, goodName, amount, serverNo, roleId, roleName, roleLevel, extension));
    }
}
