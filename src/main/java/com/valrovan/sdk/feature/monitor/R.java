package com.valrovan.sdk.feature.monitor;

public final class R {

    private R() {
    }
}
