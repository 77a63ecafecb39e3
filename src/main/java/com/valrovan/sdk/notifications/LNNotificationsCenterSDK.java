/*
 * Acts as the single entry point of the animated notification SDK and hands each call to the
 * manager singletons. init turns on logging, prepares the SVGA player and registers a component
 * callback on the application context. wsConnect, uploadUserInfo and onResume go to
 * WebSocketManager, and disconnect closes the socket and empties the dialog queue. destroy undoes
 * init: it disconnects, shuts down the image loader, unregisters the callback and releases the
 * player. For this reason init must come before the rest, and destroy last.
 */
package com.valrovan.sdk.notifications;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.valrovan.sdk.notifications.imageloader.SimpleImageLoader;
import com.valrovan.sdk.notifications.manager.DialogQueueManager;
import com.valrovan.sdk.notifications.manager.SvgaPlayerManager;
import com.valrovan.sdk.notifications.open.model.LNNotificationsModel;
import com.valrovan.sdk.notifications.open.model.LNRoleInfo;
import com.valrovan.sdk.notifications.utils.LogUtil;
import com.valrovan.sdk.notifications.websocket.WebSocketManager;

/**
 * 动画提示SDK
 */
public class LNNotificationsCenterSDK {

    /**
     * volatile makes the instance written inside the lock visible to threads that read it without
     * locking.
     */
    private static volatile LNNotificationsCenterSDK INSTANCE;

    public static LNNotificationsCenterSDK getInstance(){
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both passed the outer check from each creating an instance.
        if (INSTANCE == null){
            synchronized (LNNotificationsCenterSDK.class){
                if (INSTANCE == null){
                    INSTANCE = new LNNotificationsCenterSDK();
                }
            }
        }
        return INSTANCE;
    }

    private LNNotificationsCenterSDK() {
    }

    public void init(Context context, boolean isDebug){
        LogUtil.init(isDebug);
        SvgaPlayerManager.getInstance().init(context, isDebug);
        registerMemoryCallback(context);
    }

    public void wsConnect(Activity activity, LNNotificationsModel notificationsModel){
        // A null model fails fast because this check is outside the try; any exception thrown by
        // connect itself is only printed.
        if (notificationsModel == null) {
            throw new IllegalArgumentException("notificationsModel is null");
        }
        try {
            WebSocketManager.getInstance().connect(activity, notificationsModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect(){
        WebSocketManager.getInstance().disconnect();
        // Pending dialogs are dropped so that none is shown after the socket closes.
        DialogQueueManager.getInstance().clear();
    }

    public void uploadUserInfo(LNRoleInfo roleInfo){
        try {
            WebSocketManager.getInstance().uploadUserInfo(roleInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume(Activity activity){
        // The activity argument is not used; only the reconnect attempt is triggered.
        WebSocketManager.getInstance().attemptReconnect(true);
    }

    public void destroy(Context context){
        disconnect();
        SimpleImageLoader.get(context).shutdown();
        if (context != null) {
            // Unregisters from the application context, where registerMemoryCallback registered
            // it, using the same field instance so the two match.
            context.getApplicationContext().unregisterComponentCallbacks(memoryCallback);
        }
        SvgaPlayerManager.getInstance().release();
    }

    /**
     * Kept as one final field so that registration and unregistration refer to the same object.
     */
    private final ComponentCallbacks2 memoryCallback = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    };

    private void registerMemoryCallback(Context context) {
        // Registering on the application context ties the callback to the process rather than to
        // one activity's lifetime.
        Context appCtx = context.getApplicationContext();
        appCtx.registerComponentCallbacks(memoryCallback);
    }
}
