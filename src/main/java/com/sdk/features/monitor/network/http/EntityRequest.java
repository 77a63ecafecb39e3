/*
 * A request whose data object is converted by Gson into an instance of the Parcelable class given
 * to the constructor.
 */
package com.sdk.features.monitor.network.http;

import android.os.Parcelable;
import android.text.TextUtils;

import com.valrovan.sdk.common.base.network.RequestMethod;
import com.valrovan.sdk.common.core.utils.GsonUtil;

public class EntityRequest<T extends Parcelable> extends AbstractRequest<T> {
    private Class<T> mClazz;

    public EntityRequest(String url, RequestMethod requestMethod, Class<T> clazz) {
        super(url, requestMethod);
        this.mClazz = clazz;
    }

    @Override
    protected T parseEntity(String data) throws Throwable {
        // Null or empty text returns null without calling Gson.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return GsonUtil.getInstance().toJsonBean(data, mClazz);
    }
}
