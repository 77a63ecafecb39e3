/*
 * Base for signed API requests. Subclasses supply the parameters as a sorted map, and
 * getHttpPostContent URL-encodes the values, then adds an MD5 "sign" over the encoded pairs plus
 * the app secret. It then sends the JSON either encrypted with MCrypt (mode=1) or as plain text
 * (mode=0).
 */
package com.valrovan.sdk.dto;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.MCrypt;
import com.valrovan.sdk.util.Md5Util;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class BaseRequest {
	
	private static final String TAG = "BaseRequest";

	private String apiUrl;

	private String appsecret;

	/**
	 * 标记当前请求参数是否需加密传输
	 */
	private boolean mNeedEncrypt = true;

	public String getAppsecret() {
		return appsecret;
	}

	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public abstract TreeMap<String, String> makeUpKeyValueMap();

	/**
	 *
	 * @param needEncrypt 是否需加密，
	 */
	public void setNeedEncrypt(boolean needEncrypt) {
		this.mNeedEncrypt = needEncrypt;
	}

	/**
	 *
	 * @return 当前请求是否需加密
	 */
	public boolean isNeedEncrypt() {
		return this.mNeedEncrypt;
	}

	/**
	 *
	 *
	 * HTTP请求以json格式传输
	 */
	public String getHttpPostContent() throws HttpAccessException {
		try {
			TreeMap<String, String> paramsMap = makeUpKeyValueMap();
			// Replacing the value of an existing key is not a structural change to the TreeMap, so
			// writing back during iteration is allowed. Null values become empty strings here.
			for (String key : paramsMap.keySet()) {
				String value = URLEncoder.encode(paramsMap.get(key) != null ? paramsMap.get(key) : "", "UTF-8");
				paramsMap.put(key, value);
			}
			JSONObject jObject = new JSONObject(paramsMap);
			// The sign covers the already encoded values in key order. It is added after the map
			// is copied into the JSON, so it is not part of its own input.
			jObject.put("sign", getSignStr(paramsMap));
			if (mNeedEncrypt) {
				return "mode=1&data=" + MCrypt.encrypt(jObject.toString());
			}
			return "mode=0&data=" + jObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including encoding or encryption, is reported as HttpAccessException
			// with code -302.
			throw new HttpAccessException(-302, Constant.Message.HTTP_ERROR,
					e);
		}

	}

	private String getSignStr(TreeMap<String, String> paramMap) throws HttpAccessException {
		return Md5Util.getMd5(makeUpParamsForSign(paramMap));
	}

	private String makeUpParamsForSign(TreeMap<String, String> paramMap) {
		StringBuffer params = new StringBuffer();
		if ((paramMap != null) && (paramMap.size() != 0)) {
			Set<Entry<String, String>> set = paramMap.entrySet();
			for (Iterator<Entry<String, String>> i = set.iterator(); i.hasNext();)
			{
				@SuppressWarnings("rawtypes")
				Entry entry = i.next();
				if (entry.getValue() != null) {
					params.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
				}
			}
			// Drops the trailing '&', e.g. {a="1", b="x+y"} becomes "a=1&b=x+y", and then "&" and
			// the secret are appended. An empty map yields just "&" plus the secret.
			if (params.length() >= 1) {
				params.deleteCharAt(params.length() - 1);
			}
		}
		LogUtil.Info.e("lnsdk-融合sdk调用输出", params.toString());
		return params.toString() + "&" + appsecret;
	}
}
