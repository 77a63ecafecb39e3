package com.valrovan.sdk.advert;

/**
 * 占位资源类，advert 组件当前无资源。
 */
public final class R {
    private R() {
    }
}
