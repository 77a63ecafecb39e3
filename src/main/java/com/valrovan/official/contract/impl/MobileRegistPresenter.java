/*
 * Process-wide singleton presenter for phone registration and SMS codes. It remembers the last
 * phone number and code type and drives the shared SmsCountdownManager. The view can be swapped
 * with refreshRegView while a countdown keeps running. Sending a code validates the phone and asks
 * the server only when the countdown ended or the phone or type changed, then restarts the
 * countdown, on failure as well. regAccount checks the protocol, phone, code and password in that
 * order before calling doMobileReg.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.ClsEventManager;
import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;

/**
 * 用户信息注册的逻辑
 */
public class MobileRegistPresenter implements MobileRegistContract.Presenter{
    /**
     * Code types recorded in mLastSmsCodeType; 0 there means no code has been recorded yet.
     */
    public static final int SMS_CODE_TYPE_LOGIN = 1;
    public static final int SMS_CODE_TYPE_REG = 2;

    private Context mContext;
    private MobileRegistContract.View mRegView;
    private UserManager mUserManager;
    private SmsCountdownManager mSmsManager;
    private String mPhoneNo;
    private int mLastSmsCodeType = 0;
    /**
     * Ticks go to whichever view mRegView holds at that moment, so a view swapped in through
     * refreshRegView receives them.
     */
    private SmsCountdownManager.CountdownListener mCountdownListener = new SmsCountdownManager.CountdownListener() {
        @Override
        public void onTick(long millisUntilFinished) {
            // The cast happens before the division, so 59500 ms becomes 59 seconds, truncated.
            mRegView.refeshSmsCountDown((int) millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            mRegView.smsCountDownFinish();
        }
    };

    private MobileRegistPresenter(Context context, MobileRegistContract.View regView){
        mContext=context;
        mRegView=regView;
        mUserManager=UserManager.getInstance(context);
        mSmsManager = SmsCountdownManager.getInstance();
    }

    private static MobileRegistPresenter sInstance = null;
    /**
     * After the first call the arguments are ignored, and the first context and view stay until
     * refreshRegView replaces the view.
     */
    public static MobileRegistPresenter getInstance(Context context,MobileRegistContract.View regView){
        if(sInstance == null){
            sInstance = new MobileRegistPresenter(context,regView);
        }
        return sInstance;
    }

    @Override
    public void refreshRegView(MobileRegistContract.View regView) {
        this.mRegView = regView;
    }


    @Override
    public void checkSmsState(int type) {
        //如果定时未结束且类型相同，直接返回未结束并告知剩余时间
        if(!mSmsManager.isFinished() && type == mLastSmsCodeType){
            mRegView.refeshSmsCountDown((int) mSmsManager.getTimeLeft() / 1000);
            mSmsManager.setCountdownListener(mCountdownListener);
        }else{
            // A countdown running for the other type leaves the view unchanged.
            if(mSmsManager.isFinished()){
                mRegView.smsCountDownFinish();
            }
        }
    }

    @Override
    public void sendSmsCode(final String phone) {

        // An invalid phone shows the checker's message, and neither a request nor the countdown
        // starts.
        Pair<Boolean, String> phoneResult = mUserManager.checkPhoneNo(phone);
        if(!phoneResult.first){
            mRegView.showError(phoneResult.second);
            return;
        }

        // A new code is requested only when the countdown has ended, or the phone or the code type
        // differs from the last one. The same phone within the countdown only informs the view.
        if(mSmsManager.isFinished() || mPhoneNo == null || !mPhoneNo.equals(phone) || mLastSmsCodeType != SMS_CODE_TYPE_REG){
            // The request result decides whether the view gets an error or a success, but both
            // paths restart the countdown.
            mUserManager.sendSmsCodeForReg(mContext, phone, new IResponse<BaseResponse>() {
                @Override
                public void onStart() {    }
    
                @Override
                public void onError(ValroVanException error) {
                    // Unlike the login path, the phone and type are not recorded here on failure.
                    mRegView.showError(error.getMessage());
                    if(!mSmsManager.isFinished()){
                        // A running countdown is reset before it is started again.
                        mSmsManager.reset();
                    }
                    mSmsManager.setCountdownListener(mCountdownListener);
                    mSmsManager.start();
                }
    
                @Override
                public void onComplete(BaseResponse response) {
                    // The phone and type are recorded only on success; they feed the resend check
                    // above.
                    mPhoneNo = phone;
                    mLastSmsCodeType = SMS_CODE_TYPE_REG;
                    mRegView.sendSmsSucc(mPhoneNo, true);
                    if(!mSmsManager.isFinished()){
                        mSmsManager.reset();
                    }
                    mSmsManager.setCountdownListener(mCountdownListener);
                    mSmsManager.start();
                }
            });
        }else{
            // The countdown was running at the check, so the view is told again about the stored
            // number without a new request.
            mRegView.sendSmsSucc(mPhoneNo, !mSmsManager.isFinished());
        }
    }

    @Override
    public void sendSmsCodeForLogin(final String phone) {

        // Same flow as sendSmsCode, but for the login code type.
        Pair<Boolean, String> phoneResult = mUserManager.checkPhoneNo(phone);
        if(!phoneResult.first){
            mRegView.showError(phoneResult.second);
            return;
        }

        if(mSmsManager.isFinished() || mPhoneNo == null || !mPhoneNo.equals(phone) || mLastSmsCodeType != SMS_CODE_TYPE_LOGIN){
            mUserManager.sendSmsCodeForLogin(mContext, phone, new IResponse<BaseResponse>() {
                @Override
                public void onStart() {    }
    
                @Override
                public void onError(ValroVanException error) {
                    // The phone and type are recorded even on failure, so a retry with the same
                    // phone inside the restarted countdown only informs the view again.
                    mPhoneNo = phone;
                    mLastSmsCodeType = SMS_CODE_TYPE_LOGIN;
                    mRegView.showError(error.getMessage());
                    if(!mSmsManager.isFinished()){
                        mSmsManager.reset();
                    }
                    mSmsManager.setCountdownListener(mCountdownListener);
                    mSmsManager.start();
                }
    
                @Override
                public void onComplete(BaseResponse response) {
                    mPhoneNo = phone;
                    mLastSmsCodeType = SMS_CODE_TYPE_LOGIN;
                    mRegView.sendSmsSucc(mPhoneNo, true);
                    if(!mSmsManager.isFinished()){
                        mSmsManager.reset();
                    }
                    mSmsManager.setCountdownListener(mCountdownListener);
                    mSmsManager.start();
                }
            });
        }else{
            mRegView.sendSmsSucc(mPhoneNo, !mSmsManager.isFinished());
        }
    }

    @Override
    public void regAccount(final String phone, final String code, final String upsw) {
        // Each check stops at its first failure and shows that message; doMobileReg runs only when
        // all four pass.
        if(!mRegView.isAgreeProto()){
            mRegView.showError(mContext.getString(ResourcesUtil.get().getString("ln4_mobile_regist_protocol_check")));
            return;
        }
        Pair<Boolean, String> phoneResult = mUserManager.checkPhoneNo(phone);
        if(!phoneResult.first){
            mRegView.showError(phoneResult.second);
            return;
        }

        Pair<Boolean, String> codeResult = mUserManager.checkPhoneAuthCode(code);
        if(!codeResult.first){
            mRegView.showError(codeResult.second);
            return;
        }

        Pair<Boolean, String> passwordResult = mUserManager.checkPassword(upsw);
        if(!passwordResult.first){
            mRegView.showError(passwordResult.second);
            return;
        }
        mUserManager.doMobileReg(mContext, phone, code, upsw, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException error) {
                // The failure event logs the phone number.
                ClsEventManager.mobileRegFailure(error.getErrorCode(), error.getMessage(), phone);
                mRegView.showError(error.getMessage());
            }

            @Override
            public void onComplete(BaseResponse response) {
                ClsEventManager.mobileRegSuccess();
                // On success the phone and password go back to the view.
                mRegView.regMobileSucc(phone,upsw);
            }
        });
    }
}
