package com.valrovan.sdk.dto;

/**
 * 差分更新检查响应
 */
public class CheckDiffUpdateResponse extends BaseResponse {

}
