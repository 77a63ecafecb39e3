/*
 * Runs a BaseRequest through OkHttpUtil on a shared cached thread pool and hands the result to an
 * IResponse listener on completion. The InterfaceType chosen at construction picks the route: SDK
 * uses doPost with optional MCrypt decryption, PC uses doCpPost, ADV uses doIpV6Post. Each body is
 * cut back to its last closing brace before delivery. Live tasks are kept in a static set from
 * onPreExecute until they finish or are cancelled, so stopAllHttpTask can cancel them. The request
 * id is read from LNClsSDK on the worker thread, set again around the listener callbacks, and then
 * cleared.
 */
package com.valrovan.sdk.oknet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrovan.sdk.common.BaseAsyncTask;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.cls.LNClsSDK;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.MCrypt;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 基于OkHttpUtil实现的异步网络调用帮助类
 */
public class StringOkhttpAsyncTask extends BaseAsyncTask<BaseRequest, Void, String> {
    private static final String TAG = "StringOkhttpAsyncTask";
    /**
     * Shared by every task started through execute, so requests run in parallel rather than one
     * after another.
     */
    public static ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Holds tasks that have started but not yet finished or been cancelled; stopAllHttpTask
     * cancels from here.
     */
    public static Set<StringOkhttpAsyncTask> httpTaskStack = new HashSet<>();
    public static int retryTimesLimit = 2;
    private BaseRequest mRequest;
    private boolean isShowNetworkError = true;
    private IResponse<String> mResponseListener;
    /**
     * True only when the last failure was an HttpAccessException; this alone decides whether a
     * retry dialog can be offered.
     */
    private boolean isNetWorkError = false;
    private ValroVanFusionException mValroVanException;
    private String mRequestId;
    /**
     * Routes the request in doHttpPost and is copied into any retry task.
     */
    private InterfaceType interfaceType = InterfaceType.SDK;

    public StringOkhttpAsyncTask(IResponse<String> listener, Context context) {
        super(context);
        mResponseListener = listener;
        interfaceType = InterfaceType.SDK;
    }

    public StringOkhttpAsyncTask(IResponse<String> listener, Context context, boolean showNetworkError) {
        super(context);
        isShowNetworkError = showNetworkError;
        mResponseListener = listener;
        interfaceType = InterfaceType.SDK;
    }

    public StringOkhttpAsyncTask(IResponse<String> listener, Context context, boolean showNetworkError, InterfaceType interfaceType) {
        super(context);
        isShowNetworkError = showNetworkError;
        mResponseListener = listener;
        this.interfaceType = interfaceType;
    }

    /**
     * Calls the OkHttpUtil method for interfaceType, then keeps everything up to and including the
     * last '}', e.g. "{\"a\":1}\n\n" becomes "{\"a\":1}". A null result makes substring throw,
     * which is reported as a parse error.
     */
    protected String doHttpPost(BaseRequest requestBean) throws HttpAccessException, ParseJsonException {
        String result = "";
        switch (interfaceType){
            case SDK:
                result = OkHttpUtil.getInstance(mContext).doPost(requestBean);
                if (requestBean.isNeedEncrypt()) {
                    result = MCrypt.decrypt(result);
                }
                break;
            case PC:
                result = OkHttpUtil.getInstance(mContext).doCpPost(requestBean);
                break;
            case ADV:
                result = OkHttpUtil.getInstance(mContext).doIpV6Post(requestBean);
                break;
        }
        // Reads the id stored by the per-host call before anything else can clear it.
        mRequestId = LNClsSDK.getRequestId();
        String ret = "";
        try{
            ret = result.substring(0, result.lastIndexOf("}")+1);
        }
        catch (Exception e){
            throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR,
                    requestBean.getApiUrl()+ ", "+result, e);
        }
        // A body with no closing brace is a parse error, not an empty success.
        if (ret.isEmpty()) {
            throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR, requestBean.getApiUrl()+ ", "+result, null);
        }
        LogUtil.Network.i("StringOkhttpAsyncTask-response", ret);
        return ret;
    }

    /**
     * Records a -102 cancel error for any later error callback and drops the task from the live
     * set.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        httpTaskStack.remove(this);
        mValroVanException = new HttpAccessException(-102, Constant.Message.HTTP_CANCEL);
        LNClsSDK.clearRequestId();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        httpTaskStack.add(this);
        if (mResponseListener != null)
            mResponseListener.onStart();
    }

    /**
     * Turns every outcome into a result or a recorded exception and never throws.
     * HttpAccessException marks a network error so a retry dialog may follow; ParseJsonException
     * and anything else do not. A response that arrives after cancel is dropped and the result
     * stays null.
     */
    @Override
    protected String doInBackground(BaseRequest... params) {
        super.doInBackground(params);
        String result = null;
        mRequest = params[0];
        String tempResult = "";
        try {
            tempResult = doHttpPost(params[0]);
            isNetWorkError = false;
            if (!isCancelled())
                result = tempResult;
        } catch (HttpAccessException e) {
            e.printStackTrace();
            mValroVanException = e;
            isNetWorkError = true;
        } catch (ParseJsonException e) {
            mValroVanException = e;
            isNetWorkError = false;
        } catch (Exception e) {
            e.printStackTrace();
            mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR,
                    mRequest.getApiUrl()+ ", "+tempResult, e);
            isNetWorkError = false;
        } finally {
            // Runs on every path so the id is kept for onPostExecute and the worker thread's
            // LNClsSDK state is cleared before the pooled thread is reused.
            mRequestId = LNClsSDK.getRequestId();
            LNClsSDK.clearRequestId();
        }
        return result;
    }

    /**
     * Runs on executorService, the shared pool above.
     */
    public void execute(BaseRequest request) {
        executeOnExecutor(executorService, request);
    }

    /**
     * Falls back to a generic -99 error when a null result was reached without any recorded
     * exception, so onError never receives null.
     */
    private ValroVanFusionException ensureException() {
        if (mValroVanException == null)
            mValroVanException = new ValroVanFusionException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        return mValroVanException;
    }

    /**
     * Non-null result goes to onComplete; otherwise a dialog is shown only for network errors when
     * isShowNetworkError is set, and every other failure goes straight to onError.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        httpTaskStack.remove(this);
        LNClsSDK.setRequestId(mRequestId);
        try {
            if (result != null) {
                if (mResponseListener != null)
                    mResponseListener.onComplete(result);
            } else {
                if (result == null && isShowNetworkError && isNetWorkError) {
                    new AlertDialog.Builder(mContext).setTitle(Constant.Message.HTTP_TIPS_TITLE).setMessage(Constant.Message.HTTP_TIPS_MESSAGE)
                            .setPositiveButton(Constant.Message.HTTP_TIPS_RETRY, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry builds a fresh task with the same listener, context,
                                    // dialog flag and route, and re-sends the same request.
                                    new StringOkhttpAsyncTask(mResponseListener, mContext, isShowNetworkError, interfaceType).execute(mRequest);
                                }

                            }).setNegativeButton(Constant.Message.HTTP_TIPS_CANCEL, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mResponseListener != null)
                                        mResponseListener.onError(ensureException());
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (mResponseListener != null)
                                        mResponseListener.onError(ensureException());
                                }
                            }).show();
                } else {
                    if (mResponseListener != null)
                        mResponseListener.onError(ensureException());
                }
            }
        } finally {
            // Clears the id restored at the start of this method, whichever branch ran.
            LNClsSDK.clearRequestId();
        }
    }

    /**
     * cancel(false) lets a running request finish its network call; doInBackground then drops the
     * result because the task is cancelled. Clearing the set afterwards forgets every task at
     * once.
     */
    public static void stopAllHttpTask() {
        for (StringOkhttpAsyncTask task : httpTaskStack) {
            task.cancel(false);
        }
        httpTaskStack.clear();
    }

    /**
     * SDK, PC and ADV map to doPost, doCpPost and doIpV6Post in doHttpPost.
     */
    public enum InterfaceType{
        SDK,PC,ADV
    }
}
