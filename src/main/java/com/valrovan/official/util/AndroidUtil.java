package com.valrovan.official.util;

/**
 * 官方 SDK 沿用融合 SDK 的同名工具（静态成员继承自 AndroidUtil）。
 */
public class AndroidUtil extends com.valrovan.sdk.util.AndroidUtil {
}
