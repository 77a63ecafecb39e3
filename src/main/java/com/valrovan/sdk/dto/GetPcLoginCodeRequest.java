/*
 * Request carrying three token fields, sent as a form-encoded body instead of the JSON body of
 * BaseRequest. Its own sign helpers work on the unencoded values and end the sign base with '|'
 * and a fixed suffix rather than the app secret. isNeedEncrypt is not consulted, so no mode prefix
 * or encryption is applied.
 */
package com.valrovan.sdk.dto;

import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.deviceinfo.utils.LogUtils;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.util.Md5Util;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class GetPcLoginCodeRequest extends BaseRequest {

	private String access_token;
	//pc扫码cp回传信息透传字段
    private String cp_extension;
    private String sdk_login_token;
    @Override
    public TreeMap<String, String> makeUpKeyValueMap() {
        // TreeMap orders keys alphabetically, so both the body and the sign list access_token,
        // cp_extension and sdk_login_token in that order.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("access_token", access_token);
        treeMap.put("cp_extension", cp_extension);
        treeMap.put("sdk_login_token", sdk_login_token);
        return treeMap;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getCp_extension() {
        return cp_extension;
    }

    public void setCp_extension(String cp_extension) {
        this.cp_extension = cp_extension;
    }

    public String getSdk_login_token() {
        return sdk_login_token;
    }

    public void setSdk_login_token(String sdk_login_token) {
        this.sdk_login_token = sdk_login_token;
    }

	@Override
	public String getHttpPostContent() throws HttpAccessException {
		try {
			TreeMap<String, String> paramsMap = makeUpKeyValueMap();
			String content = "";
			for (String key : paramsMap.keySet()) {
				// Like the sign, the body leaves out unset fields; values are form-encoded.
				if (paramsMap.get(key) == null) continue;
				content = content + key + "=" + URLEncoder.encode(paramsMap.get(key), "UTF-8") + "&";
			}

			// The sign comes from the unencoded map, so a value "a b" appears as "a+b" in the body
			// but as "a b" in the sign base. With every field null, the body is just "sign="
			// followed by the MD5.
			content = content + "sign=" + getSignStr(paramsMap);
			return content;


		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpAccessException(-302, Constant.Message.HTTP_ERROR,
					e);
		}

	}

	/**
	 * Private, so this shadows rather than overrides the base helper, and only this class's
	 * getHttpPostContent reaches it.
	 */
	private String getSignStr(TreeMap<String, String> paramMap) throws HttpAccessException {
		return Md5Util.getMd5(makeUpParamsForSign(paramMap));
	}

	private String makeUpParamsForSign(TreeMap<String, String> paramMap) {
		StringBuffer sb = new StringBuffer();
		if ((paramMap != null) && (paramMap.size() != 0)) {
			Set<Entry<String, String>> set = paramMap.entrySet();
			for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
				@SuppressWarnings("rawtypes")
				Entry entry = it.next();
				if (entry.getValue() != null) {
					sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
				}
			}
			if (sb.length() >= 1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		String str = sb.toString();
		LogUtils.e("lnsdk-融合sdk调用输出:" + str );
		return str + "|SIGN_SALT_PLACEHOLDER";

	}
}
