package com.valrovan.official.dto;

/**
 * 官方接口响应基类，同融合 BaseResponse：ret 为 0 表示成功，msg 为提示信息
 */
public class BaseResponse extends com.valrovan.sdk.dto.BaseResponse {
}
