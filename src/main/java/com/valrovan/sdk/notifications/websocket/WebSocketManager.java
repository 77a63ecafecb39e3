/*
 * Keeps one push socket per process, built from LNNotificationsModel, and turns incoming messages
 * into queued popups. connect builds the ws url, replaces any old client and listens for its
 * events. A close or error schedules a delayed reconnect, and each successful connect resends the
 * cached role. onMessage parses the envelope, parses its content again by type, and enqueues a
 * native, picture or webview dialog or an animation page on DialogQueueManager. Popup actions,
 * shows and closes go back to the server through report.
 */
package com.valrovan.sdk.notifications.websocket;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.ln.Gson;
import com.google.gson.ln.JsonObject;
import com.valrovan.sdk.notifications.activity.LNNotificationsAnimationActivity;
import com.valrovan.sdk.notifications.dialog.NativePopupDialog;
import com.valrovan.sdk.notifications.dialog.PicturePopupDialog;
import com.valrovan.sdk.notifications.dialog.WebViewPopupDialog;
import com.valrovan.sdk.notifications.manager.DialogQueueManager;
import com.valrovan.sdk.notifications.open.model.LNNotificationsModel;
import com.valrovan.sdk.notifications.open.model.LNRoleInfo;
import com.valrovan.sdk.notifications.utils.LogUtil;
import com.valrovan.sdk.notifications.websocket.base.IWebSocketClient;
import com.valrovan.sdk.notifications.websocket.base.WebSocketEventListener;
import com.valrovan.sdk.notifications.websocket.impl.JsonMessageParser;
import com.valrovan.sdk.notifications.websocket.impl.OkHttpWebSocketClient;
import com.valrovan.sdk.notifications.websocket.response.AnimationContent;
import com.valrovan.sdk.notifications.websocket.response.NativePopupContent;
import com.valrovan.sdk.notifications.websocket.response.PicturePopupContent;
import com.valrovan.sdk.notifications.websocket.response.PushMessage;
import com.valrovan.sdk.notifications.websocket.response.WebViewPopupContent;

import java.net.URLEncoder;

/**
 * 推送长连接：拼 ws 地址、收推送并排队显示弹窗/动画、上报角色信息与弹窗事件。
 * 所有回调都在主线程。
 */
public class WebSocketManager implements WebSocketEventListener {

    /**
     * Appended after the host and before the identity query.
     */
    public static final String PATH = "/ws/push";
    public static final String TYPE_NATIVE_POPUP = "native_popup";
    public static final String TYPE_PICTURE_POPUP = "picture_popup";
    public static final String TYPE_WEBVIEW_POPUP = "webview_popup";
    public static final String TYPE_ANIMATION = "animation";
    public static final String TYPE_USER_INFO = "user_info";
    /**
     * Wait before a reconnect after a close or error, 5 s.
     */
    private static final long RECONNECT_DELAY_MS = 5000;

    private static volatile WebSocketManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Parses and serializes the outer envelope; the inner content is parsed per type in onMessage.
     */
    private final JsonMessageParser<PushMessage> parser = JsonMessageParser.create(PushMessage.class, gson);
    /**
     * Null before the first connect and after disconnect; attemptReconnect then does nothing.
     */
    private IWebSocketClient client;
    private String url;
    /**
     * True from a connect call until onConnected, onDisconnected or onError; it blocks overlapping
     * connects.
     */
    private boolean connecting;
    /**
     * Host activity for popups, replaced on every connect call.
     */
    private Activity activity;
    /** 连接前上报的角色信息先缓存，连上后再发 */
    private LNRoleInfo roleInfo;

    /**
     * A single shared Runnable, so removeCallbacks can cancel a pending delayed reconnect.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            attemptReconnect(true);
        }
    };

    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }

    private WebSocketManager() {
    }

    public void connect(Activity activity, LNNotificationsModel model) throws Exception {
        this.activity = activity;
        // A null or empty host throws here, before the current client is touched.
        String newUrl = buildUrl(model);
        // Same url with a client already connecting or connected: nothing to do.
        if (client != null && newUrl.equals(url) && (connecting || client.isConnected())) {
            return;
        }
        // Tears down the old client and any pending reconnect before the new one is built.
        disconnect();
        // On the first connect url is null, so a role uploaded before connecting is kept and sent
        // once connected. A different url means another host, app, user or token.
        if (url != null && !newUrl.equals(url)) {
            // 换了用户：上一个用户的角色不再上报
            roleInfo = null;
        }
        url = newUrl;
        LogUtil.i("ws connect: " + url);
        client = new OkHttpWebSocketClient(url, model.getHeartbeatSeconds());
        // The listener is attached before connect, so no early event is missed.
        client.setEventListener(this);
        connecting = true;
        client.connect();
    }

    /**
     * host 的 http(s) 换成 ws(s)，加上 PATH 和身份参数（连接不带请求头，身份只能放在 query 里）
     */
    private static String buildUrl(LNNotificationsModel model) throws Exception {
        String host = model.getHost();
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("push host is empty");
        }
        if (host.endsWith("/")) {
            // Only one trailing slash is removed.
            host = host.substring(0, host.length() - 1);
        }
        // Anchored at the start: "https" becomes "wss" and "http" becomes "ws"; a host already
        // starting with ws is left unchanged.
        host = host.replaceFirst("^http", "ws");
        // The result is the host, then PATH, then appId, uid and token as URL-encoded query
        // values.
        return host + PATH
                + "?appId=" + encode(model.getAppId())
                + "&uid=" + encode(model.getUid())
                + "&token=" + encode(model.getToken());
    }

    private static String encode(String value) throws Exception {
        // Null becomes an empty value; URLEncoder uses form encoding, so a space becomes "+".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    public void disconnect() {
        // A scheduled reconnect is cancelled first, so it cannot revive the socket after this
        // call.
        handler.removeCallbacks(reconnectTask);
        connecting = false;
        if (client != null) {
            // The listener is cleared before closing, so this client's close is not routed back to
            // onDisconnected here.
            client.setEventListener(null);
            client.disconnect();
            client = null;
        }
    }

    public void uploadUserInfo(LNRoleInfo roleInfo) {
        // Cached even when offline: send drops the message then, and onConnected sends the role
        // later.
        this.roleInfo = roleInfo;
        // Gson writes the role's fields as the content of a user_info message.
        send(TYPE_USER_INFO, gson.toJsonTree(roleInfo).getAsJsonObject());
    }

    /**
     * 连接断开后重连；immediately 为 false 时延迟 RECONNECT_DELAY_MS
     */
    public void attemptReconnect(boolean immediately) {
        // No client means disconnect was called; while connecting or connected no retry is needed.
        if (client == null || connecting || client.isConnected()) {
            return;
        }
        // Any pending delayed attempt is replaced, so at most one is scheduled.
        handler.removeCallbacks(reconnectTask);
        if (!immediately) {
            handler.postDelayed(reconnectTask, RECONNECT_DELAY_MS);
            return;
        }
        LogUtil.i("ws reconnect");
        connecting = true;
        // The retry reuses the same client and url.
        client.connect();
    }

    private void send(String type, JsonObject content) {
        // Messages sent while not connected are dropped, not queued.
        if (client != null && client.isConnected()) {
            client.send(parser.serialize(new PushMessage(type, content)));
        }
    }

    private void report(String type, Object... keyValues) {
        JsonObject content = new JsonObject();
        // Arguments are key/value pairs with String keys, and a trailing odd key is ignored; e.g.
        // report("picture_show", "ruleId", 7) sends content {"ruleId":7}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            content.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        }
        send(type, content);
    }

    @Override
    public void onConnected() {
        LogUtil.i("ws connected");
        connecting = false;
        if (roleInfo != null) {
            // Resent on every connect and reconnect, so the server has the role again after a
            // drop.
            uploadUserInfo(roleInfo);
        }
    }

    @Override
    public void onDisconnected(int code, String reason) {
        LogUtil.w("ws closed: " + code + " " + reason);
        connecting = false;
        // Scheduled after RECONNECT_DELAY_MS; it does nothing once disconnect has cleared the
        // client.
        attemptReconnect(false);
    }

    @Override
    public void onError(Throwable t) {
        LogUtil.e("ws error: " + t);
        connecting = false;
        attemptReconnect(false);
    }

    @Override
    public void onMessage(String message) {
        LogUtil.d("ws message: " + message);
        PushMessage push = parser.parse(message);
        // Unparseable messages, and those missing a type or content, are ignored.
        if (push == null || push.getType() == null || push.getContent() == null) {
            return;
        }
        // The content is turned back into JSON text so it can be parsed into the class for its
        // type; a null result is dropped by the matching show method.
        String content = push.getContent().toString();
        switch (push.getType()) {
            case TYPE_NATIVE_POPUP:
                showNativePopup(JsonMessageParser.create(NativePopupContent.class, gson).parse(content));
                break;
            case TYPE_PICTURE_POPUP:
                showPicturePopup(JsonMessageParser.create(PicturePopupContent.class, gson).parse(content));
                break;
            case TYPE_WEBVIEW_POPUP:
                showWebViewPopup(JsonMessageParser.create(WebViewPopupContent.class, gson).parse(content));
                break;
            case TYPE_ANIMATION:
                showAnimation(JsonMessageParser.create(AnimationContent.class, gson).parse(content));
                break;
            default:
                // Unknown types are only logged.
                LogUtil.w("unknown push type: " + push.getType());
        }
    }

    private boolean activityGone() {
        // A missing or finishing activity makes popups skip instead of showing on a closing
        // window.
        return activity == null || activity.isFinishing();
    }

    /**
     * 弹窗任务：轮到时构建并显示，以 Dialog 的 dismiss 作为关闭信号（PicturePopupDialog 关闭时不一定回调自己的 listener）
     */
    private abstract class DialogTask implements DialogQueueManager.PopupTask {
        /**
         * Called only when the task reaches the head of the queue, so the dialog uses the activity
         * that is current at that time.
         */
        abstract Dialog build();

        @Override
        public Dialog show(final Runnable onClosed) {
            if (activityGone()) {
                // The queue is told at once that this popup is over, so the next one can show.
                onClosed.run();
                return null;
            }
            Dialog dialog = build();
            // Set before show, so every dismissal, clear() included, reaches the queue; after
            // clear the stale token turns it into a no-op.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onClosed.run();
                }
            });
            dialog.show();
            // Returned so that clear can dismiss it.
            return dialog;
        }
    }

    private void showNativePopup(final NativePopupContent c) {
        if (c == null) {
            return;
        }
        DialogQueueManager.getInstance().enqueue(new DialogTask() {
            @Override
            Dialog build() {
                return new NativePopupDialog.Builder(activity)
                        .setBackgroundImageUrl(c.getBackgroundImageUrl())
                        .setContentImageUrl(c.getContentImageUrl())
                        .setMessage(c.getMessage())
                        .setActionImageUrl(c.getActionImageUrl())
                        .setCancelable(c.isCancelable())
                        .setCloseByBackgroundImage(c.isCloseByBackgroundImage())
                        .setCloseByContentImage(c.isCloseByContentImage())
                        .setCloseByMessage(c.isCloseByMessage())
                        .setAction(c.getAction())
                        .setResult(c.getResult())
                        .setOnNativeDialogDismissListener(new NativePopupDialog.OnNativeDialogDismissListener() {
                            @Override
                            public void onCloseDialog() {
                            }

                            @Override
                            public void onActionClick(String action, String result) {
                                // An action button click is reported as "action" with its action
                                // and result.
                                report("action", "action", action, "result", result);
                            }
                        })
                        .build();
            }
        });
    }

    private void showPicturePopup(final PicturePopupContent c) {
        if (c == null) {
            return;
        }
        DialogQueueManager.getInstance().enqueue(new DialogTask() {
            @Override
            Dialog build() {
                return new PicturePopupDialog.Builder(activity)
                        .setContentImageUrl(c.getContentImageUrl())
                        .setCheckBoxText(c.getCheckBoxText())
                        .setJumpUrl(c.getJumpUrl())
                        .setRuleId(c.getRuleId())
                        .setCloseType(c.getCloseType())
                        .hideCheckBox(c.isHideCheckBox())
                        .setCanJump(c.isCanJump())
                        .setOnPictureDialogDismissListener(new PicturePopupDialog.OnPictureDialogDismissListener() {
                            @Override
                            public void onShow(int ruleId) {
                                // Reported when the picture popup is shown, with its rule id.
                                report("picture_show", "ruleId", ruleId);
                            }

                            @Override
                            public void onJump(int ruleId, String jumpUrl) {
                                // The jump is reported before the browser is opened.
                                report("picture_jump", "ruleId", ruleId, "jumpUrl", jumpUrl);
                                // 弹窗本身不打开链接，由这里交给浏览器
                                try {
                                    // A failure to open, such as no app for the url, is only
                                    // logged.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDismiss(String closeType, int ruleId, boolean jumped, boolean dontShowToday) {
                                // The close is reported with how it was closed, whether the user
                                // jumped, and the don't-show-today choice.
                                report("picture_close", "closeType", closeType, "ruleId", ruleId,
                                        "jumped", jumped, "dontShowToday", dontShowToday);
                            }
                        })
                        .build();
            }
        });
    }

    private void showWebViewPopup(final WebViewPopupContent c) {
        // A webview popup without a url is dropped.
        if (c == null || c.getUrl() == null) {
            return;
        }
        DialogQueueManager.getInstance().enqueue(new DialogTask() {
            @Override
            Dialog build() {
                return new WebViewPopupDialog.Builder(activity)
                        .setUrl(c.getUrl())
                        .setAction(c.getAction())
                        .setData(c.getData())
                        .setWvWidth(c.getWvWidth())
                        .setWvHeight(c.getWvHeight())
                        .setFullWidth(c.getFullWidth())
                        .setFullHeight(c.getFullHeight())
                        .setOnWebViewDialogDismissListener(new WebViewPopupDialog.OnWebViewDialogDismissListener() {
                            @Override
                            public void onCloseDialog() {
                            }

                            @Override
                            public void onActionClick(String action, String data) {
                                // The page's data is reported under the "result" key, the same key
                                // native popups use.
                                report("action", "action", action, "result", data);
                            }
                        })
                        .build();
            }
        });
    }

    private void showAnimation(final AnimationContent c) {
        if (c == null) {
            return;
        }
        DialogQueueManager.getInstance().enqueue(new DialogQueueManager.PopupTask() {
            @Override
            public Dialog show(final Runnable onClosed) {
                if (activityGone()) {
                    onClosed.run();
                    return null;
                }
                // The animation page is an activity, not a dialog: its close listener signals the
                // queue, and null is returned, so clear cannot dismiss it.
                LNNotificationsAnimationActivity.startActivity(activity, c.getList(),
                        new LNNotificationsAnimationActivity.OnActivityCloseListener() {
                            @Override
                            public void onActivityClosed() {
                                onClosed.run();
                            }
                        });
                return null;
            }
        });
    }
}
