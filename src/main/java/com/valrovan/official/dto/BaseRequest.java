/*
 * Base for official API requests. Subclasses supply parameters through makeUpKeyValueMap.
 * getHttpPostContent copies those parameters, the URL, the secret and the encryption flag into a
 * FusionRequest, which builds the post body. A ValroVanFusionException from FusionRequest comes
 * back as an HttpAccessException that keeps the original error code, uses the generic
 * unknown-error message and records the API URL.
 */
package com.valrovan.official.dto;

import com.valrovan.official.common.Constant;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.sdk.dto.FusionRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;

import java.util.TreeMap;

/**
 * 官方接口请求：与融合请求同一报文格式（排序参数、MD5 签名、MCrypt 加密），
 * 报文由融合 FusionRequest 生成，签名用官方 appkey
 */
public abstract class BaseRequest {

	private String apiUrl;

	private String appsecret;

	/**
	 * Encryption is on unless a caller turns it off before the body is built.
	 */
	private boolean mNeedEncrypt = true;

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}

	public void setNeedEncrypt(boolean needEncrypt) {
		this.mNeedEncrypt = needEncrypt;
	}

	public boolean isNeedEncrypt() {
		return mNeedEncrypt;
	}

	public abstract TreeMap<String, String> makeUpKeyValueMap();

	public String getHttpPostContent() throws HttpAccessException {
		FusionRequest request = new FusionRequest();
		request.setApiUrl(apiUrl);
		request.setAppsecret(appsecret);
		request.setNeedEncrypt(mNeedEncrypt);
		TreeMap<String, String> params = makeUpKeyValueMap();
		// TreeMap iterates in ascending key order, so the parameters reach FusionRequest already
		// sorted.
		for (String key : params.keySet()) {
			request.put(key, params.get(key));
		}
		try {
			return request.getHttpPostContent();
		} catch (ValroVanFusionException e) {
			throw new HttpAccessException(e.getErrorCode(), Constant.Message.HTTP_UNKNOW_ERROR, apiUrl, e);
		}
	}
}
