/*
 * Builds the request for each official account and payment endpoint. Every public builder starts
 * from create, which fills in the shared appid, time in seconds, device id and the app secret used
 * for signing. It then chains put calls on the returned OfficialRequest to add fields for that
 * endpoint. Values come from static state in ValroVanContext, so a request built before app info
 * or a user exists carries empty strings for appid, secret and token. None of the Context
 * parameters is read.
 */
package com.valrovan.official.oknet;

import android.content.Context;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;

/**
 * 官方账号接口请求构造：路径与参数
 */
public class NetMsgHandler {

	/**
	 * Each builder below passes one of these paths to create as the request's api URL.
	 */
	public static final String INIT = "/api/user/init";
	public static final String ACCOUNT_REG = "/api/user/accountReg";
	public static final String EMAIL_REG = "/api/user/emailReg";
	public static final String MOBILE_REG = "/api/user/mobileReg";
	public static final String FORGOT_PWD = "/api/user/forgotPwd";
	public static final String SEND_SMS = "/api/user/sendSms";
	public static final String LOGIN = "/api/user/login";
	public static final String SMS_LOGIN = "/api/user/smsLogin";
	public static final String TOKEN_LOGIN = "/api/user/tokenLogin";
	public static final String GUEST_LOGIN = "/api/user/guestLogin";
	public static final String BIND_MOBILE = "/api/user/bindMobile";
	public static final String IS_BIND = "/api/user/isBind";
	public static final String CERTIFICATION = "/api/user/certification";
	public static final String KF_LINK = "/api/user/kfLink";
	public static final String WEB_ORDER = "/api/user/webOrder";

	/**
	 * 每个请求共有的参数；以官方 appkey 签名
	 */
	private static OfficialRequest create(String apiUrl) {
		OfficialRequest request = new OfficialRequest();
		request.setApiUrl(apiUrl);
		// Without app info, both the secret and the appid become empty strings rather than null.
		boolean hasApp = ValroVanContext.appInfo != null;
		request.setAppsecret(hasApp ? ValroVanContext.appInfo.getAppSeceret() : "");
		request.put("appid", hasApp ? ValroVanContext.appInfo.getAppId() : "")
				.put("time", String.valueOf(System.currentTimeMillis() / 1000))
				.put("device_id", LNDeviceInfoSDK.deviceUniqueId());
		return request;
	}

	private static String currentToken() {
		// Empty string when no user is logged in; otherwise the user's token is returned as it
		// stands, which may be null.
		return ValroVanContext.currentUser == null ? "" : ValroVanContext.currentUser.getLogin_token();
	}

	public static BaseRequest createInitRequest(Context context) {
		// Language and host are read from ValroVanContext as they stand; the TreeMap behind put
		// stores a null value as null.
		return create(INIT).put("lang", ValroVanContext.language).put("host", ValroVanContext.host);
	}

	public static BaseRequest createAccountRegRequest(Context context, String user, String pwd) {
		return create(ACCOUNT_REG).put("account", user).put("password", pwd);
	}

	public static BaseRequest createEmailRegRequest(Context context, String email, String pwd) {
		return create(EMAIL_REG).put("email", email).put("password", pwd);
	}

	public static BaseRequest createMobileRegRequest(Context context, String phone, String code, String pwd) {
		return create(MOBILE_REG).put("mobile", phone).put("code", code).put("password", pwd);
	}

	public static BaseRequest createForgotPwdRequest(Context context, String phone, String code, String pwd) {
		return create(FORGOT_PWD).put("mobile", phone).put("code", code).put("password", pwd);
	}

	/**
	 * @param type "1" 登录, "2" 注册, "3" 找回密码, "4" 绑定
	 */
	public static BaseRequest createSendSmsRequest(Context context, String phone, String type) {
		return create(SEND_SMS).put("mobile", phone).put("type", type);
	}

	public static BaseRequest createLoginRequest(String account, String pwd) {
		return create(LOGIN).put("account", account).put("password", pwd);
	}

	public static BaseRequest createSmsLoginRequest(String account, String smsCode) {
		// The account argument goes out under the mobile key, so it must hold the phone number.
		return create(SMS_LOGIN).put("mobile", account).put("code", smsCode);
	}

	public static BaseRequest createAutoLoginRequest(String token) {
		// Used for token login: the saved token is the only field added to the common ones.
		return create(TOKEN_LOGIN).put("login_token", token);
	}

	public static BaseRequest createGuestLoginRequest() {
		// Sends only the common appid, time and device id fields.
		return create(GUEST_LOGIN);
	}

	public static BaseRequest createBindPhoneNoRequest(String phone, String code, String token) {
		// The token is passed in here, while the certification, customer-service link and order
		// builders below read it from the current user.
		return create(BIND_MOBILE).put("mobile", phone).put("code", code).put("login_token", token);
	}

	public static BaseRequest createQueryIsBindRequest(String account) {
		return create(IS_BIND).put("account", account);
	}

	public static BaseRequest createCertificationRequest(String realName, String mobile, String certno, String type) {
		// certno is sent as cert_no, and the token is empty when no user is logged in.
		return create(CERTIFICATION).put("real_name", realName).put("mobile", mobile).put("cert_no", certno)
				.put("type", type).put("login_token", currentToken());
	}

	public static BaseRequest getKfLinkRequest() {
		return create(KF_LINK).put("login_token", currentToken());
	}

	public static BaseRequest createWebOrderRequest(String orderId, String goodName, long amount, String serverNo,
													String roleId, String roleName, String roleLevel, String extension) {
		// amount becomes its decimal string, e.g. 600 is sent as "600"; uid is empty when no user
		// is logged in.
		return create(WEB_ORDER).put("login_token", currentToken())
				.put("uid", ValroVanContext.currentUser == null ? "" : ValroVanContext.currentUser.getUnion_uid())
				.put("cp_order_id", orderId).put("goods_name", goodName).put("amount", String.valueOf(amount))
				.put("server_no", serverNo).put("role_id", roleId).put("role_name", roleName)
				.put("role_level", roleLevel).put("ext", extension);
	}
}
