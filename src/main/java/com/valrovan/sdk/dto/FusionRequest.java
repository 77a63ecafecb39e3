/*
 * Collects request parameters in a TreeMap, so they come out sorted by key: put("b", ...) followed
 * by put("a", ...) iterates a before b.
 */
package com.valrovan.sdk.dto;

import java.util.TreeMap;

/**
 * 融合接口通用请求：参数按 key 排序，由 NetMsgHandler 填充
 */
public class FusionRequest extends BaseRequest {

	private final TreeMap<String, String> mParams = new TreeMap<String, String>();

	public FusionRequest put(String key, String value) {
		// A repeated key overwrites the earlier value; returning this allows chaining.
		mParams.put(key, value);
		return this;
	}

	/**
	 * 返回副本：getHttpPostContent 会就地编码，重试时不能重复编码
	 */
	@Override
	public TreeMap<String, String> makeUpKeyValueMap() {
		return new TreeMap<String, String>(mParams);
	}
}
