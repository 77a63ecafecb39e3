/*
 * Fetches the popup list for the current role and server, drops rules already marked for today,
 * and shows the rest one dialog at a time from a shared queue. getPicInfo fills the queue when the
 * reply arrives and starts showNext if nothing is on screen. Each dialog's dismiss calls showNext
 * again, and when the queue runs dry, the Activity is finishing or the manager is stopped, the
 * caller's callback.close() runs. unRegisterOrStop sets the stop flag, empties the queue and
 * dismisses the current dialog, which ends that chain.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.notifications.dialog.PicturePopupDialog;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 进入游戏后的图片弹窗：向服务端取弹窗列表，依次用 PicturePopupDialog 展示，
 * "今日不再显示" 记在 SharedPreferences 文件 "pic_popup"（key 为 ruleId，值为日期）
 */
public class PicPopupManger {

    private static final String PREFS = "pic_popup";

    private static volatile PicPopupManger sInstance;

    /**
     * Every read and write of the queue happens under its own monitor, which is shared by the fill
     * in onComplete, the poll in showNext and the clear in unRegisterOrStop.
     */
    private final LinkedList<PicPopupResponse.Popup> mQueue = new LinkedList<>();
    /**
     * The dialog on screen, or null; a non-null value makes a newly arrived list wait for the
     * running chain instead of starting a second one.
     */
    private PicturePopupDialog mShowing;
    /**
     * Volatile so that a stop set by one thread is seen by reply handling and by showNext on
     * another.
     */
    private volatile boolean mStopped;

    public interface ShowCallback {
        void close();
    }

    /** 服务端返回：data 为弹窗列表，标志位 "1" 为真 */
    public static class PicPopupResponse extends BaseResponse {
        public List<Popup> data;

        public static class Popup {
            public int rule_id;
            public String image_url;
            public String jump_url;
            public String check_box_text;
            public String close_type;
            public String hide_check_box;
            public String can_jump;
        }
    }

    private PicPopupManger() {
    }

    public static PicPopupManger getInstance() {
        if (sInstance == null) {
            synchronized (PicPopupManger.class) {
                if (sInstance == null) {
                    sInstance = new PicPopupManger();
                }
            }
        }
        return sInstance;
    }

    public void register() {
        mStopped = false;
    }

    /**
     * Drops results still on the way, the queued popups and the one on screen.
     */
    public void unRegisterOrStop() {
        mStopped = true;
        synchronized (mQueue) {
            mQueue.clear();
        }
        final PicturePopupDialog showing = mShowing;
        mShowing = null;
        if (showing != null && showing.getOwnerActivity() != null) {
            showing.getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing fires the dismiss listener set in showNext, which finds mStopped
                    // true, polls nothing and calls that chain's callback.close().
                    showing.dismiss();
                }
            });
        }
    }

    /**
     * callback.close() runs once every popup of this call has been closed (or none was shown).
     */
    public void getPicInfo(final Activity activity, final ShowCallback callback) {
        mStopped = false;
        // The orientation at request time is sent as the landscape flag.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        OkHttpAsyncTask<PicPopupResponse> task = new OkHttpAsyncTask<>(new IResponse<PicPopupResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(PicPopupResponse t) {
                // A reply that arrives after a stop is dropped without calling callback.close().
                if (mStopped) {
                    return;
                }
                String today = today();
                PreferencesHelper prefs = new PreferencesHelper(activity, PREFS);
                synchronized (mQueue) {
                    if (t.data != null) {
                        for (PicPopupResponse.Popup popup : t.data) {
                            // Keys are rule ids as strings. A stored value equal to today's
                            // yyyyMMdd text hides that rule until the formatted date changes, and
                            // a missing key reads as "" and never matches.
                            if (!today.equals(prefs.getString(String.valueOf(popup.rule_id), ""))) {
                                mQueue.add(popup);
                            }
                        }
                    }
                }
                if (mShowing == null) {
                    showNext(activity, callback);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                // A failed request shows nothing, so the caller is released at once.
                callback.close();
            }
        }, PicPopupResponse.class, activity, false);
        task.execute(NetMsgHandler.createPicPopupRequest(PopupReportManager.getInstance().getRoleId(),
                PopupReportManager.getInstance().getServerId(), landscape));
    }

    private void showNext(final Activity activity, final ShowCallback callback) {
        PicPopupResponse.Popup popup;
        synchronized (mQueue) {
            // A stopped manager or a finishing Activity yields null, which ends the chain the same
            // way an empty queue does.
            popup = mStopped || activity.isFinishing() ? null : mQueue.poll();
        }
        if (popup == null) {
            mShowing = null;
            callback.close();
            return;
        }
        final PopupReportManager reporter = PopupReportManager.getInstance();
        // The server flags hide_check_box and can_jump count as true only when they are exactly
        // "1"; any other value, including null, gives false.
        PicturePopupDialog dialog = new PicturePopupDialog.Builder(activity)
                .setRuleId(popup.rule_id)
                .setContentImageUrl(popup.image_url)
                .setJumpUrl(popup.jump_url)
                .setCheckBoxText(popup.check_box_text)
                .setCloseType(popup.close_type)
                .hideCheckBox("1".equals(popup.hide_check_box))
                .setCanJump("1".equals(popup.can_jump))
                .setOnPictureDialogDismissListener(new PicturePopupDialog.OnPictureDialogDismissListener() {
                    @Override
                    public void onShow(int ruleId) {
                        reporter.report(activity, ruleId, "show", "", false);
                    }

                    @Override
                    public void onJump(int ruleId, String jumpUrl) {
                        reporter.report(activity, ruleId, "jump", "", false);
                        FloatWebViewActivity.start(activity, jumpUrl);
                    }

                    @Override
                    public void onDismiss(String closeType, int ruleId, boolean jumped, boolean dontShowToday) {
                        if (dontShowToday) {
                            // Writing today's date under the rule id is what the filter in
                            // onComplete later compares against.
                            new PreferencesHelper(activity, PREFS).setString(String.valueOf(ruleId), today());
                        }
                        reporter.report(activity, ruleId, "close", closeType, dontShowToday);
                    }
                })
                .build();
        // unRegisterOrStop uses the owner Activity to dismiss the dialog on the UI thread; a null
        // owner there skips the dismiss.
        dialog.setOwnerActivity(activity);
        // The dialog tells its listener nothing on some closes, so the queue moves on from here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showNext(activity, callback);
            }
        });
        // Set before show, so that a reply arriving while this dialog is open only adds to the
        // queue.
        mShowing = dialog;
        dialog.show();
    }

    private static String today() {
        // Uses the default locale and time zone, so "today" follows the device clock.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }
}
