package com.valrovan.sdk.plugin.watermark;

public final class R {

    private R() {
    }
}
