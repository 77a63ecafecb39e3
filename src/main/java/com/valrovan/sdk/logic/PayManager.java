/*
 * Starts a payment order in one of two ways, chosen by the shared cloud-game flag in
 * FusionSdkContext. In cloud mode it packs every order argument, plus the access token, SDK
 * version and app key, into one JSON object and broadcasts it as a string extra to a fixed
 * external package; no request is made and the caller's listener is never called. Otherwise it
 * builds an OkHttpAsyncTask whose callback records order success or failure through
 * ClsEventManager before passing the result on to the caller's listener. That task runs either at
 * once or only after the user closes a pay-notice dialog. PayManager is a lazily created singleton
 * that keeps no order state between calls.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    private static PayManager sInstance = null;

    private PayManager() {
    }

    /**
     * The context argument is ignored; the method is synchronized so concurrent first calls still
     * create only one instance.
     */
    public static synchronized PayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PayManager();
        }

        return sInstance;
    }

    //创建订单
    public void order(final Context context, final long amount, final String ext, final String level,
                      final String orderId, final String goodsName, final String roleId,
                      final String roleName, final String serverNo, final String notifyUrl,
                      final String flag, final IResponse<OrderResponse> responseListener,
                      final boolean valroVanOrder, final String channel_adver, final String json_info) {
        // The case-insensitive match means "1" selects the broadcast path, and every other value
        // takes the HTTP path.
        if(FusionSdkContext.clound_game.equalsIgnoreCase("1"))
        {
            JSONObject orderInfo = new JSONObject();
            // A JSONException is only printed, so the broadcast below still goes out with whatever
            // keys were put before it.
            try {
                orderInfo.put("amount", amount);
                orderInfo.put("ext", ext);
                orderInfo.put("level", level);
                orderInfo.put("orderId", orderId);
                orderInfo.put("goodsName", goodsName);
                orderInfo.put("roleId", roleId);
                orderInfo.put("roleName", roleName);
                orderInfo.put("serverNo", serverNo);
                orderInfo.put("notifyUrl", notifyUrl);
                orderInfo.put("flag", flag);
                orderInfo.put("valroVanOrder", valroVanOrder);
                orderInfo.put("channel_adver", channel_adver);
                orderInfo.put( "json_info",json_info);

                // Both branches read FusionSdkContext.initResult, so SDK initialisation must have
                // set it before order is called.
                orderInfo.put("access_token", FusionSdkContext.initResult.getAccessToken());
                orderInfo.put("ver", FusionSdkContext.fusionVer);
                orderInfo.put("app_key", FusionSdkContext.fusionAppKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            LogUtil.Info.i(PayManager.class.getSimpleName(),"clound game, order: "+orderInfo.toString());
            // setPackage limits delivery to that one package, and the whole order travels as one
            // JSON string under the "payment_url" extra.
            Uri uri = Uri.parse("package://com.sqtech.sqcloud");
            Intent intent = new Intent("com.sqtech.sqcloud.game.PAYMENT_URL");
            intent.putExtra("payment_url",orderInfo.toString());
            intent.setData(uri);
            intent.setPackage("com.sqtech.sqcloud");
            context.sendBroadcast(intent);
        }
        else
        {
            final OkHttpAsyncTask orderTask = new OkHttpAsyncTask<OrderResponse>(new IResponse<OrderResponse>() {
                @Override
                public void onStart() {
                    if (responseListener != null) {
                        responseListener.onStart();
                    }
                }

                @Override
                public void onComplete(OrderResponse data) {
                    // The success event is recorded before the caller hears of the result, and it
                    // is recorded even when responseListener is null.
                    ClsEventManager.fusionOrderSuccess();
                    if (responseListener != null) {
                        responseListener.onComplete(data);
                    }
                }

                @Override
                public void onError(ValroVanFusionException e) {
                    // Failures are logged with the caller's orderId and shown as a toast whether
                    // or not a listener was given.
                    ClsEventManager.fusionOrderFailure(e.getErrorCode(), e.getMessage(), orderId);
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (responseListener != null) {
                        responseListener.onError(e);
                    }
                }
            }, OrderResponse.class, context, true);
            orderTask.setCancelAble(true);
            // With a non-empty pay notice, the start event and the request both wait for the
            // dialog's onClose, so nothing is sent until the user dismisses it; orderTask is final
            // so the listener can capture it.
            if (!StringUtils.isEmpty(FusionSdkContext.initResult.getPayNotice())) {
                FusionNoticeDialogActivity.showNoticeDialog(context, Constant.Message.GLOBAL_NOTICE, FusionSdkContext.initResult.getPayNotice(),
                        new FusionNoticeDialogActivity.OnNoticeListener() {
                            @Override
                            public void onClose() {
                                ClsEventManager.startFusionOrder(orderId, amount, ext, flag, json_info);
                                // The amount is sent as its decimal text, for example 600 becomes
                                // "600"; note that channel_adver is passed before notifyUrl here,
                                // unlike order's own parameter order.
                                orderTask.execute(NetMsgHandler.createOrderRequest(String.valueOf(amount), ext, level, orderId, goodsName
                                        , roleId, roleName, serverNo, channel_adver, notifyUrl,flag,json_info));
                            }
                        });
            } else {
                // Without a notice, the start event is recorded and the request starts
                // immediately.
                ClsEventManager.startFusionOrder(orderId, amount, ext, flag, json_info);
                orderTask.execute(NetMsgHandler.createOrderRequest(String.valueOf(amount), ext, level, orderId, goodsName
                        , roleId, roleName, serverNo, channel_adver, notifyUrl, flag, json_info));
                LogUtil.Info.e("充值调用","paymanager-PayManager1-end");
            }
        }


    }
}
