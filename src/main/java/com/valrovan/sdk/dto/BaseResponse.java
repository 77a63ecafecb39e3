package com.valrovan.sdk.dto;

/**
 * 服务端响应基类：ret 为 0 表示成功，msg 为提示信息
 */
public class BaseResponse {

	public int ret;

	public String msg;

}
