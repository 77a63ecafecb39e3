package com.valrovan.official.util;

/**
 * 官方 SDK 沿用融合 SDK 的同名工具（静态成员继承自 Base64CoderUtil）。
 */
public class Base64Coder extends com.valrovan.sdk.common.core.utils.Base64CoderUtil {
}
