package com.valrovan.sdk.dto;

/**
 * 兼容更新检查响应, 字段同 CheckUpdateResponse
 */
public class CheckCompatUpdateResponse extends CheckUpdateResponse {

}
