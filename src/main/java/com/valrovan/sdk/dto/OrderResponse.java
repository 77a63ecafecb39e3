/*
 * Keeps data as a raw Gson JsonObject instead of mapping it to fixed fields.
 */
package com.valrovan.sdk.dto;

import com.google.gson.ln.JsonObject;

/**
 * 下单响应：data 整体交给渠道支付（含 check_pay、order_id）
 */
public class OrderResponse extends BaseResponse {

	public JsonObject data;

	public JsonObject getData() {
		return data;
	}

}
