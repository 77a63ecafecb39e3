/*
 * Runs one POST request on a shared cached thread pool, parses the reply into a caller-chosen
 * BaseResponse subclass and reports the outcome to an IResponse listener. The interface type
 * selects which OkHttpUtil post method is used; only SDK replies are decrypted, and only when the
 * request asks for encryption. doInBackground records any failure in fields that onPostExecute
 * then turns into onComplete, onError or, for transport failures, a dialog offering to retry with
 * a new task. Running tasks are kept in a static set so stopAllHttpTask can cancel them. The
 * LNClsSDK request id is captured on the worker and set again around the result callbacks.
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
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.util.GsonUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.MCrypt;
import com.valrovan.sdk.util.StringUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 封装Http的AsyncTask
 */
public class OkHttpAsyncTask<Result extends BaseResponse> extends BaseAsyncTask<BaseRequest, Void, Result> {
	private static final String TAG = "OkHttpAsyncTask";

	/** 自定义线程池 */
	public static ExecutorService executorService = Executors.newCachedThreadPool();



	/** 任务栈 */
	public static Set<OkHttpAsyncTask<?>> httpTaskStack = new HashSet<OkHttpAsyncTask<?>>();
	public static int retryTimesLimit = 2; // 默认重试次数2次

	/** 是否展示网络错误对话框 */
	private boolean isShowNetworkError = true;
	/**
	 * True only when the transport threw HttpAccessException; onPostExecute shows the retry dialog
	 * only in that case.
	 */
	private boolean isNetWorkError = false;
	/**
	 * Set by doInBackground or onCancelled; ensureException fills in a generic -99 error when it
	 * is still null.
	 */
	private ValroVanFusionException mValroVanException;

	private Class<?> rspClazz;

	private IResponse<Result> mResponseListener;

	private BaseRequest mRequest;

	private InterfaceType interfaceType = InterfaceType.SDK;

	/**
	 * Captured on the worker because doInBackground clears LNClsSDK's id in its finally block;
	 * onPostExecute sets it back so the listener callbacks can read it.
	 */
	private String mRequestId;

	public static enum InterfaceType {
		/** SDK ，走 OkHttpUtil#doPost */
		SDK,
		/** PC，走 OkHttpUtil#doCpPost */
		PC,
		/** ADV，走 OkHttpUtil#doIpV6Post */
		ADV,
	}

	/**
	 * The raw Class is cast to Result without a check when the reply is parsed.
	 */
	public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context) {
		super(context);
		this.rspClazz = clazz;
		this.mResponseListener = responseListener;
		this.interfaceType = InterfaceType.SDK;
	}

	public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context, boolean isShowNetworkError) {
		super(context);
		this.isShowNetworkError = isShowNetworkError;
		this.rspClazz = clazz;
		this.mResponseListener = responseListener;
		this.interfaceType = InterfaceType.SDK;
	}

	public OkHttpAsyncTask(IResponse<Result> responseListener, Class clazz, Context context, boolean isShowNetworkError, InterfaceType interfaceType) {
		super(context);
		this.isShowNetworkError = isShowNetworkError;
		this.rspClazz = clazz;
		this.mResponseListener = responseListener;
		this.interfaceType = interfaceType;
	}

	/**
	 * Strips everything after the last closing brace, so {"ret":0}\n becomes {"ret":0}; with no
	 * brace at all the result is the empty string, and a null reply makes substring throw, which
	 * becomes ParseJsonException -101.
	 */
	protected String doHttpPost(BaseRequest reqObject) throws HttpAccessException, ParseJsonException {
		String responseText;
		switch (interfaceType) {
			case SDK:
				responseText = OkHttpUtil.getInstance(mContext).doPost(reqObject);
				// 解密post正常返回的密文
				if (reqObject.isNeedEncrypt()) {
					responseText = MCrypt.decrypt(responseText);
				}
				break;
			case PC:
				responseText = OkHttpUtil.getInstance(mContext).doCpPost(reqObject);
				break;
			case ADV:
				responseText = OkHttpUtil.getInstance(mContext).doIpV6Post(reqObject);
				break;
			default:
				responseText = "";
				break;
		}
		//记录请求 Id
		mRequestId = LNClsSDK.getRequestId();
		String jsonStr;
		try {
			jsonStr = responseText.substring(0, responseText.lastIndexOf("}") + 1);
		} catch (Exception e) {
			throw new ParseJsonException(-101, Constant.Message.HTTP_JSON_ERROR, reqObject.getApiUrl() + ", " + responseText, e);
		}
		LogUtil.Network.i(TAG + "-response", jsonStr);
		return jsonStr;
	}

	/**
	 * 如果任务取消，则捕获异常：错误码和提示信息
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// 从任务栈移除
		httpTaskStack.remove(this);
		// Code -102 marks a cancelled request.
		mValroVanException = new HttpAccessException(-102, Constant.Message.HTTP_CANCEL);
		// 清理请求 id
		LNClsSDK.clearRequestId();
		// onPostExecute is skipped for a cancelled task, so the listener hears of it here.
		if (mResponseListener != null) {
			mResponseListener.onError(mValroVanException);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 加入任务栈
		httpTaskStack.add(this);
		if (mResponseListener != null) {
			mResponseListener.onStart();
		}

	}

	@Override
	protected Result doInBackground(BaseRequest... params) {
		// Only the first request is used; further arguments are ignored.
		super.doInBackground(params);
		mRequest = params[0];
		String responseTxt = "";
		try {
			responseTxt = doHttpPost(params[0]);
			// The reply is parsed twice: first as BaseResponse to read ret and msg, then as the
			// target class only on success. Success needs ret 0 and a non-blank msg; a nonzero ret
			// with a message gives ValroVanFusionException(ret, msg); a blank msg gives -99
			// whatever ret is. An empty reply parses to null here, and the resulting exception
			// ends in the generic catch as -99.
			BaseResponse checkRetRsp = GsonUtil.getInstance().parse(BaseResponse.class, responseTxt);
			if (checkRetRsp.ret == 0
				&& !StringUtils.isBlank(checkRetRsp.msg)) {
				Result response = (Result) GsonUtil.getInstance().parse(rspClazz, responseTxt);
				isNetWorkError = false;
				// A task cancelled while the request ran returns null here.
				return isCancelled() ? null : response;
			} else if (!StringUtils.isBlank(checkRetRsp.msg)) {
				mValroVanException = new ValroVanFusionException(checkRetRsp.ret, checkRetRsp.msg);
				isNetWorkError = false;
				return null;
			} else {
				mValroVanException = new ParseJsonException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
				isNetWorkError = false;
				return null;
			}
		} catch (HttpAccessException e) {
			e.printStackTrace();
			mValroVanException = e;
			// Only this branch marks a network error, which enables the retry dialog.
			isNetWorkError = true;
			// 记录该请求 的 id
			mRequestId = LNClsSDK.getRequestId();
			return null;
		} catch (ParseJsonException e) {
			mValroVanException = e;
			isNetWorkError = false;
			// 记录该请求 的 id
			mRequestId = LNClsSDK.getRequestId();
			return null;
		} catch (Exception error) {
			error.printStackTrace();
			// Any other exception is wrapped as -99, with the API URL and the raw reply text as
			// detail.
			mValroVanException = new HttpAccessException(-99,
				Constant.Message.HTTP_UNKNOW_ERROR, params[0].getApiUrl() + ", " + responseTxt, error);
			isNetWorkError = false;
			// 记录该请求 的 id
			mRequestId = LNClsSDK.getRequestId();
			return null;
		} finally {
			// 清理请求 id
			LNClsSDK.clearRequestId();
		}
	}

	/**
	 * Runs on the shared cached pool, so several tasks can be in flight at once.
	 */
	public void execute(BaseRequest reqObject){
		// 替换为自定义的线程池
		executeOnExecutor(executorService, reqObject);
	}

	/**
	 * Lets every onError call receive a non-null exception, even when no failure was recorded.
	 */
	private ValroVanFusionException ensureException() {
		if (mValroVanException == null) {
			mValroVanException = new HttpAccessException(-99, Constant.Message.HTTP_UNKNOW_ERROR);
		}
		return mValroVanException;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// 从任务栈移除
		httpTaskStack.remove(this);
		// 设置当前 线程的请求 id
		LNClsSDK.setRequestId(mRequestId);
		try {
			if (result != null && mResponseListener != null) {
				mResponseListener.onComplete(result);
				return;
			}

			// The dialog appears only for a transport failure while isShowNetworkError is on; any
			// other failure goes straight to onError. Retry starts a fresh task with the same
			// listener, class, settings and stored request, and that task can show the dialog
			// again if it fails.
			if (result == null && isShowNetworkError && isNetWorkError) {
				new AlertDialog.Builder(mContext).setTitle(Constant.Message.HTTP_TIPS_TITLE)
					.setMessage(Constant.Message.HTTP_TIPS_MESSAGE).setPositiveButton(Constant.Message.HTTP_TIPS_RETRY,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new OkHttpAsyncTask<Result>(mResponseListener, rspClazz, mContext,
									isShowNetworkError, interfaceType).execute(mRequest);
							}
						}).setNegativeButton(Constant.Message.HTTP_TIPS_CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mResponseListener != null) {
								// The Cancel button and dismissing the dialog both report the
								// stored exception.
								mResponseListener.onError(ensureException());
							}
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mResponseListener != null) {
								mResponseListener.onError(ensureException());
							}
						}
					}).show();
			} else if (mResponseListener != null){
				mResponseListener.onError(ensureException());
			}
		} finally {
			LNClsSDK.clearRequestId();
		}
	}

	/** 取消全部可取消的HttpTask（setCancelAble(false) 的任务照常完成） */
	public static void stopAllHttpTask() {
		for (OkHttpAsyncTask httpTask : httpTaskStack) {
			// cancel(false) does not interrupt a running request. Clearing the set also drops
			// tasks that cannot be cancelled, and those tasks still complete and call their
			// listeners.
			if (httpTask.isCancelAble()) httpTask.cancel(false);
		}
		httpTaskStack.clear();
	}


}
