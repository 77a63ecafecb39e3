package com.sdk.features.monitor.network;

/**
 * Group ids passed as the what of a queued request and echoed back to its listener.
 */
public class NetworkGroupRequest {

    /**
     * Event log request group.
     */
    public static final int GROUP_SDK_EVENT_LOG_REQUEST = 1;
}
