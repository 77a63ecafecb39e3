package com.valrovan.sdk.common.cls;

/**
 * CLS 公共参数提供者接口
 * <p>
 * 用于在日志上报时获取可能随时变化的公共参数（如登录后才有的 userId、token 等）。
 * 业务方实现此接口并通过 {@link LNClsSDK#setCommonParamsProvider(ClsCommonParamsProvider)}
 * 注册。
 * </p>
 */
public interface ClsCommonParamsProvider {

    /**
     * 获取系统内部统一用户 ID（userId52）
     *
     * @return 用户 ID
     */
    String getUserId52();

    /**
     * 获取第三方用户 ID（userId72）
     *
     * @return 第三方用户 ID
     */
    String getUserId72();

    /**
     * 获取设备唯一标识
     *
     * @return 设备 ID
     */
    String getDeviceId();

    /**
     * 获取当前 accessToken
     *
     * @return accessToken 值
     */
    String getAccessToken();
}
