package com.valrovan.sdk.common.domain;

public final class R {
    private R() {}
}
