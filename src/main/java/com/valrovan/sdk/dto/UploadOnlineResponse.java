package com.valrovan.sdk.dto;

/**
 * 在线时长上报响应
 */
public class UploadOnlineResponse extends BaseResponse {

}
