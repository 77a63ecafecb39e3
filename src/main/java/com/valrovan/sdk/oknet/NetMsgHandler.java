/*
 * Builds request objects for the SDK's server API. Every builder starts from create, which sets
 * the endpoint path, uses the fusion app key as the request secret, and adds the common fields:
 * app id, versions, channel, time, device id, access token and uid. Each builder then chains
 * endpoint-specific put calls, and put returns a FusionRequest, which is what lets a chain end in
 * a return. withVersion adds the game package's version fields on top of create, for the update
 * and compatibility checks. All shared values are read from FusionSdkContext when the request is
 * built, not cached.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.deviceinfo.LNDeviceInfoSDK;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.FusionRequest;

/**
 * 融合接口请求构造：路径、应用密钥与参数（字段说明见各方法）
 */
public class NetMsgHandler {

	/**
	 * Endpoint paths. Each is passed to create as the request's API URL, and the matching builder
	 * below adds that endpoint's fields.
	 */
	public static final String ACTIVATE = "/api/sdk/activate";
	public static final String INIT = "/api/sdk/init";
	public static final String GET_IPV6 = "/api/sdk/getIp";
	public static final String ORDER = "/api/sdk/order";
	public static final String UPLOAD_ONLINE = "/api/sdk/online";
	public static final String REPORT_BUG = "/api/sdk/reportBug";
	public static final String COLLECT_ROLE = "/api/sdk/role";
	public static final String CHECK_REBATE = "/api/sdk/checkRebate";
	public static final String REDIRECT_URL = "/api/sdk/redirectUrl";

	/**
	 * 每个请求共有的参数；以融合 appkey 签名
	 */
	private static FusionRequest create(String apiUrl) {
		FusionRequest request = new FusionRequest();
		request.setApiUrl(apiUrl);
		request.setAppsecret(FusionSdkContext.fusionAppKey);
		// time is Unix seconds from integer division, so 12345678 ms becomes "12345". access_token
		// is an empty string until init has succeeded. uid is whatever curUserId holds at that
		// moment, which CallbackHandler sets on login and clears on logout.
		request.put("appid", FusionSdkContext.fusionAppId)
				.put("ver", FusionSdkContext.fusionVer)
				.put("ad_ver", FusionSdkContext.fusionAdVer)
				.put("channel", FusionSdkContext.channel)
				.put("time", String.valueOf(System.currentTimeMillis() / 1000))
				.put("device_id", LNDeviceInfoSDK.deviceUniqueId())
				.put("access_token", FusionSdkContext.isInitSucc() ? FusionSdkContext.initResult.getAccessToken() : "")
				.put("uid", FusionSdkContext.curUserId);
		return request;
	}

	/**
	 * 调用方未给渠道时沿用 ln_channel
	 */
	private static String orDefault(String channel) {
		// Both null and "" fall back to FusionSdkContext.channel, while a value such as "abc" is
		// kept. The builders put this value after create has already put the common channel.
		return channel == null || channel.isEmpty() ? FusionSdkContext.channel : channel;
	}

	public static BaseRequest createActivateRequest(Context context, String oaid) {
		// Adds only the oaid to the common fields.
		return create(ACTIVATE).put("oaid", oaid);
	}

	public static BaseRequest createInitRequest(Context context, String oaid, String adverExt, String channelExtData) {
		// Adds the oaid and the advertiser and channel extra-data strings exactly as the caller
		// gave them.
		return create(INIT).put("oaid", oaid).put("adver_ext", adverExt).put("channel_ext_data", channelExtData);
	}

	/**
	 * 走广告域名（InterfaceType.ADV），响应无签名信封，明文发送
	 */
	public static BaseRequest createGetIPv6Request(Context context) {
		FusionRequest request = create(GET_IPV6);
		// Encryption is switched off only on this request. Every other builder keeps whatever
		// setting FusionRequest starts with.
		request.setNeedEncrypt(false);
		return request;
	}

	public static BaseRequest createOrderRequest(String amount, String ext, String level, String orderId, String goodsName,
												 String roleId, String roleName, String serverNo, String channelAdver,
												 String notifyUrl, String flag, String jsonInfo) {
		// Maps the game's order fields to the server's names. For example, orderId is sent as
		// cp_order_id and goodsName as goods_name. Every value passes through as the given string.
		return create(ORDER).put("amount", amount).put("ext", ext).put("level", level).put("cp_order_id", orderId)
				.put("goods_name", goodsName).put("role_id", roleId).put("role_name", roleName).put("server_no", serverNo)
				.put("channel_adver", channelAdver).put("notify_url", notifyUrl).put("flag", flag).put("json_info", jsonInfo);
	}

	public static BaseRequest createUploadOnlineRequest(String roleId, String serverId, String channel, long seconds, int type) {
		// The numbers become decimal strings, so 90 seconds is sent as "90" and type 1 as "1". The
		// channel goes through orDefault.
		return create(UPLOAD_ONLINE).put("role_id", roleId).put("server_id", serverId).put("channel", orDefault(channel))
				.put("seconds", String.valueOf(seconds)).put("type", String.valueOf(type));
	}

	public static BaseRequest createReportBugRequest(Context context, String time, String networkType, String msg) {
		// The caller's time becomes error_time and msg becomes error_info, with no formatting
		// here.
		return create(REPORT_BUG).put("error_time", time).put("network_type", networkType).put("error_info", msg);
	}

	public static BaseRequest createCollectRoleRequest(String uId, String balance, String channel, String level, String mount,
													   String partyname, String roleid, String rolename, String serverId,
													   String sex, String sword, String type, String vip, String adverExt,
													   String channelExtData) {
		// The explicit uId is put after create's common uid from curUserId. The channel goes
		// through orDefault, and the remaining values pass through unchanged.
		return create(COLLECT_ROLE).put("uid", uId).put("balance", balance).put("channel", orDefault(channel)).put("level", level)
				.put("mount", mount).put("partyname", partyname).put("role_id", roleid).put("role_name", rolename)
				.put("server_id", serverId).put("sex", sex).put("sword", sword).put("type", type).put("vip", vip)
				.put("adver_ext", adverExt).put("channel_ext_data", channelExtData);
	}

	public static BaseRequest createCheckReBateRequest(String rebateTk, String type, String ext) {
		// Sends the three rebate values as given.
		return create(CHECK_REBATE).put("rebate_tk", rebateTk).put("type", type).put("ext", ext);
	}

	public static BaseRequest createRedirectUrlRequest(String url) {
		// Sends the URL as an ordinary field, in the same signed request as the others.
		return create(REDIRECT_URL).put("url", url);
	}

	// 更新、返利、图片弹窗
	public static final String CHECK_UPDATE = "/api/sdk/checkUpdate";
	/**
	 * Paths for the update, compatibility, rebate and picture-popup endpoints, used by the
	 * builders below.
	 */
	public static final String CHECK_COMPAT = "/api/sdk/checkCompat";
	public static final String REBATE_ACT = "/api/sdk/rebateAct";
	public static final String RECEIVE_REBATE = "/api/sdk/receiveRebate";
	public static final String PIC_POPUP = "/api/sdk/picPopup";
	public static final String POPUP_REPORT = "/api/sdk/popupReport";

	/** 游戏包的 versionCode/versionName 与打包版本号 */
	private static FusionRequest withVersion(String apiUrl, Context context) {
		// Empty strings are the fallback. If the package lookup throws, both version fields are
		// sent as "" and the request is still built.
		String code = "";
		String name = "";
		try {
			android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode is an int, so 42 becomes "42". versionName can be null, and is then put
			// as null.
			code = String.valueOf(info.versionCode);
			name = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ver_game comes from FusionSdkContext and does not depend on the package lookup
		// succeeding.
		return create(apiUrl).put("version_code", code).put("version_name", name).put("ver_game", FusionSdkContext.lnVerGame);
	}

	public static BaseRequest createCheckUpdateRequest(Context context) {
		return withVersion(CHECK_UPDATE, context);
	}

	public static BaseRequest createCheckCompatRequest(Context context) {
		// Adds the device API level as a string, for example "30" on Android 11.
		return withVersion(CHECK_COMPAT, context).put("os_version", String.valueOf(android.os.Build.VERSION.SDK_INT));
	}

	/** 角色为空时为登录前的预查询 */
	public static BaseRequest createRebateActRequest(String roleId, String serverId, String level) {
		// The three values pass through unchanged, including empty ones, so an empty role is sent
		// as is.
		return create(REBATE_ACT).put("role_id", roleId).put("server_id", serverId).put("level", level);
	}

	public static BaseRequest createReceiveRebateRequest(String rebateTk, String tk, String type) {
		// Both tokens and the type are sent as given.
		return create(RECEIVE_REBATE).put("rebate_tk", rebateTk).put("tk", tk).put("type", type);
	}

	public static BaseRequest createPicPopupRequest(String roleId, String serverId, boolean landscape) {
		// The boolean becomes the orientation string, "landscape" when true and "portrait" when
		// false.
		return create(PIC_POPUP).put("role_id", roleId).put("server_id", serverId).put("orientation", landscape ? "landscape" : "portrait");
	}

	/** action: show / jump / close */
	public static BaseRequest createPopupReportRequest(String ruleId, String action, String roleId, String serverId,
													   String closeType, String dontShowToday) {
		// Every argument is a String here, including ruleId and dontShowToday, so the caller
		// formats them, for example an int rule id from PicturePopupContent.
		return create(POPUP_REPORT).put("rule_id", ruleId).put("action", action).put("role_id", roleId)
				.put("server_id", serverId).put("close_type", closeType).put("dont_show_today", dontShowToday);
	}
}
