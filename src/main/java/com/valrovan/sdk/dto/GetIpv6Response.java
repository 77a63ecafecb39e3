/*
 * Response whose data carries a uuid and an ip string.
 */
package com.valrovan.sdk.dto;

public class GetIpv6Response extends BaseResponse {

	public Data data;

	public class Data {
		public String uuid;
		public String ip;

	}

}
