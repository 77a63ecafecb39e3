package com.valrovan.sdk.common.sentry;

public final class R {
    private R() {}
}
