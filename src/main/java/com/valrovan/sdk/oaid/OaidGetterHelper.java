/*
 * Reports an OAID to a listener. As written, it posts an empty string to the main thread whenever
 * a listener is given and never reads the Context.
 */
package com.valrovan.sdk.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * OAID 获取：本包不带厂商 OAID 服务，设备拿不到 OAID 时回调空串；回调总在主线程
 */
public class OaidGetterHelper {

    public interface OaidGetterListener {
        void callback(String oaid);
    }

    public static void getOaid(Context context, final OaidGetterListener listener) {
        // A null listener means nothing is posted at all.
        if (listener == null) {
            return;
        }
        // The fixed value is still posted rather than returned directly, so the callback always
        // runs later on the main looper and never inside the getOaid call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.callback("");
            }
        });
    }
}
