package com.valrovan.sdk.common.cls;

public final class R {

    private R() {
    }
}
