/*
 * A request whose result data is the data object's JSON text, returned unchanged by parseEntity.
 */
package com.sdk.features.monitor.network.http;

import com.valrovan.sdk.common.base.network.RequestMethod;

public class StringRequest extends AbstractRequest<String> {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    protected String parseEntity(String data) throws Throwable {
        return data;
    }
}
