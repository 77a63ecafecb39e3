/*
 * Gson target whose data carries a single url string.
 */
package com.valrovan.sdk.dto;

/**
 * 链接跳转响应
 */
public class RediretUrlResponse extends BaseResponse {

	public Data data;

	public class Data {
		private String url;

		public String getUrl() {
			return url;
		}
	}

}
