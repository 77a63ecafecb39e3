/*
 * Holds a request's parameters in a TreeMap, so they come out in ascending key order, and returns
 * itself from put so that builders can chain calls.
 */
package com.valrovan.official.oknet;

import com.valrovan.official.dto.BaseRequest;

import java.util.TreeMap;

/**
 * 官方接口通用请求：参数按 key 排序，由 NetMsgHandler 填充
 */
public class OfficialRequest extends BaseRequest {

	private final TreeMap<String, String> mParams = new TreeMap<String, String>();

	public OfficialRequest put(String key, String value) {
		mParams.put(key, value);
		return this;
	}

	@Override
	public TreeMap<String, String> makeUpKeyValueMap() {
		// Returns a copy, so changes to the returned map leave the request unchanged.
		return new TreeMap<String, String>(mParams);
	}
}
