/*
 * Sends one BaseRequest through OkHttpUtil in doInBackground, parses the reply JSON into the
 * caller's response class, and reports to an IResponse listener with onStart, then onComplete or
 * onError. A static set tracks live tasks: onPreExecute adds the task, onPostExecute and
 * onCancelled remove it, and stopAllHttpTask cancels and empties it. The background step stores
 * any failure in mValroVanException and flags whether it came from the transport. onPostExecute
 * reads both to choose between a result, a retry dialog or an error. The LNClsSDK request id is
 * captured after the post and set again while the callbacks run, then cleared.
 */
package com.valrovan.official.oknet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrovan.official.common.BaseAsyncTask;
import com.valrovan.official.common.Constant;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.GsonUtil;
import com.valrovan.official.util.LogUtil;
import com.valrovan.official.util.MCrypt;
import com.valrovan.official.util.StringUtils;
import com.valrovan.sdk.common.cls.LNClsSDK;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs one BaseRequest per task and reports back to the listener, either onComplete with the
 * parsed result or onError with a ValroVanException.
 */
public class OkHttpAsyncTask<Result extends BaseResponse> extends BaseAsyncTask<BaseRequest, Void, Result> {

    private static final String TAG = OkHttpAsyncTask.class.getSimpleName();

    /**
     * Holds tasks from onPreExecute until onPostExecute or onCancelled, so stopAllHttpTask can
     * reach every running request.
     */
    public static Set<OkHttpAsyncTask<?>> httpTaskStack = new HashSet<OkHttpAsyncTask<?>>();

    private IResponse<Result> mResponseListener;
    /**
     * The full reply JSON is parsed into this class on success and cast to Result without a check,
     * so it should be Result's class.
     */
    private Class<?> rspClazz;
    private BaseRequest mRequest;

    /**
     * The error passed to onError, set by doInBackground or onCancelled; ensureException fills a
     * generic -99 error when it is still null.
     */
    private ValroVanException mValroVanException;
    /**
     * When true, a transport failure shows a retry dialog instead of calling onError at once.
     */
    private boolean isShowNetworkError = false;
    private String mRequestId;
    /**
     * True only when OkHttpUtil threw HttpAccessException; business and JSON errors leave it
     * false, so they never show the retry dialog.
     */
    private boolean isNetWorkError = false;
    private Context mContext;

    public static int retryTimesLimit = 2;

    public OkHttpAsyncTask(IResponse<Result> listener, Class clazz, Context context) {
        super(context);
        this.mContext = context;
        this.rspClazz = clazz;
        this.mResponseListener = listener;
    }

    /**
     * Same as the three-argument constructor, plus the choice to offer a retry dialog on transport
     * failures.
     */
    public OkHttpAsyncTask(IResponse<Result> listener, Class clazz, Context context, boolean isShowNetworkError) {
        super(context);
        this.mContext = context;
        this.isShowNetworkError = isShowNetworkError;
        this.rspClazz = clazz;
        this.mResponseListener = listener;
    }

    /**
     * OkHttpUtil returns the reply's "data" string. It is decrypted if the request asks for it,
     * then cut after its last closing brace, e.g. "{\"ret\":0}xyz" becomes "{\"ret\":0}". With no
     * brace, lastIndexOf gives -1 and the result is empty. A failing cut, such as on a null
     * result, becomes ParseJsonException -101.
     */
    protected String doHttpPost(BaseRequest request) throws HttpAccessException, ParseJsonException {
        String result = OkHttpUtil.getInstance(mContext).doPost(request);
        if (request.isNeedEncrypt())
            result = MCrypt.decrypt(result);
        // Read after OkHttpUtil has set the id of the last host attempt.
        mRequestId = LNClsSDK.getRequestId();
        String json;
        try{
            json = result.substring(0, result.lastIndexOf("}") + 1);
        }catch (Exception e){
            throw new ParseJsonException(-101, Constant.Message.HTTP_PARSE_ERROR,request.getApiUrl()+", "+result, e);
        }
        LogUtil.Network.i("OkHttpAsyncTask-response", json);
        return json;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        httpTaskStack.remove(this);
        // A cancelled task reports a -102 error to the listener instead of a result. The request
        // id is cleared so it is not left set for later calls.
        mValroVanException = new HttpAccessException(-102, Constant.Message.HTTP_CANCEL);
        LNClsSDK.clearRequestId();
        if (mResponseListener != null) {
            mResponseListener.onError(mValroVanException);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Registered before onStart, so stopAllHttpTask can cancel the task from this point on.
        httpTaskStack.add(this);
        if (mResponseListener != null) {
            mResponseListener.onStart();
        }
    }

    @Override
    protected Result doInBackground(BaseRequest... params) {
        super.doInBackground(params);
        Result result = null;
        // Only the first request is used.
        mRequest = params[0];

        String json = "";

        try {
            json = doHttpPost(mRequest);
            // The first parse into BaseResponse only reads ret and msg. The typed parse into
            // rspClazz happens only on success.
            BaseResponse rsp = GsonUtil.getInstance().parse(BaseResponse.class, json);
            // is success
            if (rsp.ret == 0 && !StringUtils.isBlank(rsp.msg)) {
                Result ret = (Result) GsonUtil.getInstance().parse(rspClazz, json);
                isNetWorkError = false;
                // If the task was cancelled while parsing, null is returned and no error is set
                // here.
                if (!isCancelled()) {
                    result = ret;
                    return result;
                }
                // is failed.
            } else {
                // A server-side failure keeps the server's ret and msg as the error code and
                // message.
                if (!StringUtils.isBlank(rsp.msg)) {
                    mValroVanException = new ValroVanException(rsp.ret, rsp.msg);
                    isNetWorkError = false;
                } else {
                    mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_JSON_ERROR);
                    isNetWorkError = false;
                }
                result = null;
            }
        } catch (HttpAccessException e) {
            e.printStackTrace();
            mValroVanException = e;
            isNetWorkError = true;
            result = null;
            mRequestId = LNClsSDK.getRequestId();
        } catch (ParseJsonException e) {
            mValroVanException = e;
            isNetWorkError = false;
            result = null;
            mRequestId = LNClsSDK.getRequestId();
        } catch (Exception e) {
            e.printStackTrace();
            mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR, mRequest.getApiUrl() + ", " + json, e);
            isNetWorkError = false;
            result = null;
            mRequestId = LNClsSDK.getRequestId();
        } finally {
            // Cleared on every exit; the copy in mRequestId is restored in onPostExecute.
            LNClsSDK.clearRequestId();
        }

        return result;
    }

    /**
     * Creates a generic -99 error when none was stored, so onError never receives null.
     */
    private ValroVanException ensureException() {
        if (mValroVanException == null) {
            mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
        }
        return mValroVanException;
    }

    @Override
    protected void onPostExecute(final Result result) {
        super.onPostExecute(result);
        httpTaskStack.remove(this);
        // Makes this request's id current while the listener runs; the finally clears it again.
        LNClsSDK.setRequestId(mRequestId);
        try {
            // With a result and a listener, the listener gets onComplete. A null result from a
            // transport failure with the dialog enabled shows the dialog. Anything else goes to
            // onError, or to nothing when there is no listener.
            if (result != null && mResponseListener != null) {
                mResponseListener.onComplete(result);
            } else if (result == null && isShowNetworkError && isNetWorkError) {//服务器维护时不用显示重新连接对话框
                new AlertDialog.Builder(mContext).setTitle(Constant.Message.HTTP_TIPS_TITLE).setMessage(Constant.Message.HTTP_TIPS_MESSAGE)
                    .setPositiveButton(Constant.Message.HTTP_TIPS_RETRY, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Retry starts a new task with the same listener, class, context, flag
                            // and request, so the listener gets onStart again and nothing for this
                            // attempt.
                            new OkHttpAsyncTask<Result>(mResponseListener, rspClazz, mContext, isShowNetworkError).execute(mRequest);
                        }
                    })
                    .setNegativeButton(Constant.Message.HTTP_TIPS_CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Both the negative button and dismissing the dialog end in onError
                            // with the stored error.
                            if (mResponseListener != null) {
                                mResponseListener.onError(ensureException());
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (mResponseListener != null) {
                                mResponseListener.onError(ensureException());
                            }
                        }
                    }).show();
            } else {
                if (mResponseListener != null) {
                    mResponseListener.onError(ensureException());
                }
            }
        } finally {
            LNClsSDK.clearRequestId();
        }
    }


    /**
     * Cancels each tracked task without interrupting it, then empties the set.
     */
    public static void stopAllHttpTask() {
        for (OkHttpAsyncTask<?> task : httpTaskStack) {
            task.cancel(false);
        }
        httpTaskStack.clear();
    }

}
