/*
 * Runs the SDK's account flows: registration, four login variants, SMS code requests, phone
 * binding, certification and support-link lookup. Each one builds a request with NetMsgHandler and
 * runs it in an OkHttpAsyncTask that reports to the caller's IResponse. Most request methods first
 * go through checkInitSucc, which fails the listener with NotInitException unless ValroVanContext
 * says init succeeded. Login requests run through LoginTask, which on success builds a UserBean,
 * writes it into ValroVanContext's shared login state and persists it through IUserDao. Locally
 * the class lists stored users newest first, manages the is_logout flag that gates auto login, and
 * validates account, password, code and email input.
 */
package com.valrovan.official.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dao.IUserDao;
import com.valrovan.official.dao.UserDaoPrefImpl;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.CertificationResponse;
import com.valrovan.official.dto.GetKfLinkResponse;
import com.valrovan.official.dto.IsBindMobileResponse;
import com.valrovan.official.dto.LoginResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.exception.NotInitException;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.Base64Coder;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide singleton; its DAO is bound once, from the context given to the first getInstance
 * call.
 */
public class UserManager {

	private static UserManager sInstance;

	private IUserDao mUserDao;

	private UserManager(Context context) {
		mUserDao = UserDaoPrefImpl.getInstance(context);

	}

	/**
	 * Synchronized lazy creation; later calls return the same instance and ignore their context
	 * argument.
	 */
	public static synchronized UserManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UserManager(context);
		}
		return sInstance;
	}

	/**
	 * 用户注册
	 *
	 * @param context
	 * @param username
	 * @param password
	 * @param listener
	 */
	public void doAccountReg(Context context, String username, String password, IResponse<BaseResponse> listener) {
	    // Returns before any report or request when init has not succeeded; by then checkInitSucc
	    // has already sent the error to the listener.
	    if (!this.checkInitSucc(listener)) {
            return;
        }
	    // Logs the registration start with the account before the request is sent.
	    ClsEventManager.startAccountReg(username);
		OkHttpAsyncTask<BaseResponse> httpTask = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class,context);
		httpTask.setCancelAble(true);
		httpTask.execute(NetMsgHandler.createAccountRegRequest(context, username, password));
	}

	@Deprecated
    /**
     * 邮件注册
     */
    public void doEmailReg(Context context, String username, String password, IResponse<BaseResponse> listener) {
	    if (!this.checkInitSucc(listener)) {
	        return;
	    }
        OkHttpAsyncTask<BaseResponse> httpTask = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class,context);
        httpTask.setCancelAble(true);
        httpTask.execute(NetMsgHandler.createEmailRegRequest(context, username, password));
    }

	/**
	 * 手机号注册
	 *
	 * @param context
	 * @param phoneNo
	 * @param authCode
	 * @param password
	 * @param listener
	 */
	public void doMobileReg(final Context context, final String phoneNo, final String authCode, final String password,
			IResponse<BaseResponse> listener) {
	    if (!this.checkInitSucc(listener)) {
            return;
        }
	    ClsEventManager.startMobileReg(phoneNo);
		OkHttpAsyncTask<BaseResponse> httpTask = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class,context);
		httpTask.setCancelAble(true);
		httpTask.execute(NetMsgHandler.createMobileRegRequest(context, phoneNo, authCode, password));
	}

	/**
	 * 忘记密码找回
	 *
	 * @param context
	 * @param phoneNo
	 * @param code
	 * @param pwd
	 * @param listener
	 */
	public void doForgotPassword(Context context, String phoneNo, String code, String pwd,
			final IResponse<BaseResponse> listener) {
	    if (!this.checkInitSucc(listener)) {
            return;
        }
		OkHttpAsyncTask<BaseResponse> httpTask = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class, context);
		httpTask.setCancelAble(true);
		httpTask.execute(NetMsgHandler.createForgotPwdRequest(context, phoneNo, code, pwd));
	}

	/**
	 * Returns the same user at once while the login runs asynchronously, or null when init has not
	 * succeeded. user must not be null, because its token and type are read directly.
	 */
	public UserBean doAutoLogin(Context context, UserBean user, final IResponse<UserBean> listener) {
        if (!this.checkInitSucc(listener)) {
            return null;
        }
        ClsEventManager.startAutoLogin(user.getLogin_token());
		// The task carries the stored user's own type, so the saved result keeps the type that
		// user already had.
		LoginTask loginTask = new LoginTask(user.getType(), user, listener, context);
		loginTask.setCancelAble(true);
		loginTask.execute(NetMsgHandler.createAutoLoginRequest(user.getLogin_token()));
		return user;
	}

	public void doGuestLogin(Context context, final IResponse<UserBean> listener) {
        if (!this.checkInitSucc(listener)) {
            return;
        }
        ClsEventManager.startGuestLogin();
		// Guest login passes type 12 and no user; the account comes only from the server response.
		LoginTask loginTask = new LoginTask(12, null, listener, context);
		loginTask.setCancelAble(true);
		loginTask.execute(NetMsgHandler.createGuestLoginRequest());
	}

	public void doLogin(Context context, UserBean user, final IResponse<UserBean> listener) {
        if (!this.checkInitSucc(listener)) {
            return;
        }
        ClsEventManager.startAccountLogin();
		// Type 11 makes LoginTask keep the account the caller typed instead of the one the server
		// returns.
		LoginTask loginTask = new LoginTask(11, user, listener, context);
		loginTask.setCancelAble(true);
		loginTask.execute(NetMsgHandler.createLoginRequest(user.getAccount(), user.getPassword()));
	}

	public void doSmsLogin(Context context, UserBean user, final IResponse<UserBean> listener) {
        if (!this.checkInitSucc(listener)) {
            return;
        }
        ClsEventManager.startMobileLogin();
		// Type 13; the SMS code is read from the bean's sms_code field.
		LoginTask loginTask = new LoginTask(13, user, listener, context);
		loginTask.setCancelAble(true);
		loginTask.execute(NetMsgHandler.createSmsLoginRequest(user.getAccount(), user.getSms_code()));
	}

	public void bindMobileNo(Context context, String phoneNo, String code, final IResponse<BaseResponse> listener) {
        if (!this.checkInitSucc(listener)) {
            return;
        }
		OkHttpAsyncTask<BaseResponse> httpTask = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class,context);
		httpTask.setCancelAble(true);
		// Needs a logged-in user, because the login token is read from
		// ValroVanContext.currentUser.
		httpTask.execute(NetMsgHandler.createBindPhoneNoRequest(phoneNo, code, ValroVanContext.currentUser.getLogin_token()));
	}

	public void sendSmsCodeForLogin(Context context, String phoneNo, IResponse<BaseResponse> listener) {
        if (!this.checkInitSucc(listener)) {
            return;
        }
		OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class, context);
		task.setCancelAble(true);
		// The last argument selects the SMS purpose: login sends 1, registration 2, forgot
		// password 3 and binding 4.
		task.execute(NetMsgHandler.createSendSmsRequest(context, phoneNo, "1"));
	}

	public void sendSmsCodeForReg(Context context, String phoneNo, IResponse<BaseResponse> listener) {
        if (!this.checkInitSucc(listener)) {
            return;
        }
		OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class, context);
		task.setCancelAble(true);
		task.execute(NetMsgHandler.createSendSmsRequest(context, phoneNo, "2"));
	}

	public void sendSmsCodeForBind(Context context, String phoneNo, IResponse<BaseResponse> listener) {
        if (!this.checkInitSucc(listener)) {
            return;
        }
		OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class, context);
		task.setCancelAble(true);
		task.execute(NetMsgHandler.createSendSmsRequest(context, phoneNo, "4"));
	}

	/**
	 * Returns the stored auto-login user only when init succeeded, its token is not blank and the
	 * is_logout flag in the autologin preferences is false. logoutUser sets that flag, and a
	 * successful LoginTask clears it.
	 */
	public UserBean getAutoLoginUser(Context context) {
	    if (ValroVanContext.initStatus != ValroVanContext.INIT_SUCCESS) {
            return null;
        }
		UserBean user = mUserDao.getAutoLoginUser();
		if (user != null) {
			String token = user.getLogin_token();
			if (token != null && !token.trim().isEmpty()) {
				PreferencesHelper pref = new PreferencesHelper(context, "autologin");
				boolean is_loginout = pref.getBoolean("is_logout", false);
				if (!is_loginout) {
					return user;
				}
			}
		}
		return null;
	}

	public boolean isAutoLogin(Context context) {
	    if (!ValroVanContext.isInitSucc()) {
            return false;
        }
	    // Also needs the init result to allow auto login, so a stored user on its own is not
	    // enough.
	    if (!ValroVanContext.initResultBean.is_autologin) {
	        return false;
	    }
		if (getAutoLoginUser(context) != null) {
			return true;
		} else {
			return false;
		}
	}

	public void sendForgotSmsCode(Context context, String phoneNo, IResponse<BaseResponse> listener) {
        if (!this.checkInitSucc(listener)) {
            return;
        }
		OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(listener, BaseResponse.class, context);
		task.setCancelAble(true);
		task.execute(NetMsgHandler.createSendSmsRequest(context, phoneNo, "3"));
	}

	/**
	 * Copies the DAO's list into a new list before sorting, so the DAO's own list keeps its order;
	 * gives an empty list when the DAO returns null.
	 */
	public List<UserBean> findAllUser() {
		List<UserBean> userList = new ArrayList<UserBean>();
		if (mUserDao.findUserInfos() != null) {
			userList.addAll(mUserDao.findUserInfos());
			userList = sort(userList);
		}
		return userList;
	}

	/**
	 * Exchange sort by last_time, newest first: for each position i, any later entry with a
	 * strictly larger time is swapped in. With times 5, 9, 7, i=0 swaps in 9 to give 9, 5, 7, and
	 * i=1 swaps in 7 to give 9, 7, 5. The result is written back into the same list, which is
	 * returned.
	 */
	private List<UserBean> sort(List<UserBean> userList) {
		Object[] objArr = userList.toArray();
		UserBean userTemp = null;
		for (int i = 0; i < userList.size() - 1; i++) {
			for (int j = i + 1; j < userList.size(); j++) {
				if (((UserBean) objArr[j]).getLast_time() > ((UserBean) objArr[i]).getLast_time()) {
					userTemp = (UserBean) objArr[i];
					objArr[i] = objArr[j];
					objArr[j] = userTemp;
				}
			}
		}

		userList.clear();
		for (Object o : objArr) {
			userList.add((UserBean) o);
		}
		return userList;
	}

	/**
	 * Any throwable from the DAO is printed and turned into null, so callers cannot tell a failed
	 * lookup from a missing user.
	 */
	public UserBean findUser(String username) {
		try {
			return mUserDao.getUserByUserName(username);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean delUser(String account) {
		return mUserDao.delUserByUserName(account);
	}

	/**
	 * Clears login state and removes the float only when init succeeded. It always sets is_logout,
	 * so getAutoLoginUser stops returning the stored user, and it always returns true.
	 */
	public boolean logoutUser(Context context, UserBean user) {
	    if (ValroVanContext.isInitSucc()) {
            ValroVanContext.isLogin = false;
            ValroVanContext.currentUser = null;
            FloatManager.getInstance(context).removeFloat();
        }
		PreferencesHelper pref = new PreferencesHelper(context, "autologin");
		pref.setBoolean("is_logout", true);
		return true;
	}

	/**
	 * Gives the user with the latest last_time, because findAllUser sorts newest first; null when
	 * no users are stored.
	 */
	public UserBean getLastLoginUser(Context context) {
		List<UserBean> list = findAllUser();
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	@Deprecated
	public List<UserBean> findAccountUserList() {
		// Copies the stored users in DAO order, without sorting.
		List<UserBean> returnList = new ArrayList<UserBean>();
		List<UserBean> storedUsers = mUserDao.findUserInfos();
		if (storedUsers != null) {
			for (int index = 0; index < storedUsers.size(); index++) {
				returnList.add(storedUsers.get(index));
			}
		}

		return returnList;
	}

	/**
	 * Adapts a LoginResponse task to an IResponse<UserBean> listener. onStart and onError pass
	 * straight through, and onComplete does the login bookkeeping. The login type comes from the
	 * caller: 11, 12, 13 or the stored user's type.
	 */
	private class LoginTask extends OkHttpAsyncTask<LoginResponse> {
		public LoginTask(final int loginType, final UserBean user, final IResponse<UserBean> listener,
				final Context context) {
			super(new IResponse<LoginResponse>() {
				@Override
				public void onStart() {
					if (listener != null) {
						listener.onStart();
					}
				}

				@Override
				public void onComplete(LoginResponse result) {
					// Builds a new UserBean from the response and stamps it with the current time,
					// so sorting puts it first.
					UserBean member = new UserBean();
					member.setAccount(result.data.getAccount());
					if (loginType == 11) {
						member.setAccount(user.getAccount());
					}
					member.setLogin_token(result.data.getToken());
					member.setUnion_uid(result.data.getUid());
					member.setType(loginType);
					member.setLast_time(System.currentTimeMillis());
					try {
						// The password arrives Base64-encoded; if decoding throws, the bean keeps
						// no password and the login still goes on.
						member.setPassword(Base64Coder.decodeString(result.data.getPasswd()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					member.setBind("1".equals(result.data.getIs_bind()));
					member.setGuest("1".equals(result.data.getIs_guest()));
					int account_type = 0;
					try {
					    // A server account_type of 0 falls back to the type of the stored user
					    // with the same account. This lookup runs before saveOrUpdateUser, so it
					    // sees the previous record. A parse failure leaves the type at 0.
					    account_type = Integer.parseInt(result.data.getAccount_type());
	                    if (account_type == 0) {
	                        UserBean existsU = findUser(member.getAccount());
	                        if (existsU != null) {
	                            account_type = existsU.getAccount_type();
	                        }
	                    }
					} catch (Exception e) {
					    e.printStackTrace();
					}
					member.setAccount_type(account_type);

					// Shared login state is set before the listener is called, so the listener
					// already sees the new currentUser and certResult.
					ValroVanContext.isLogin = true;
					ValroVanContext.currentUser = member;

					ValroVanContext.certResult = CertResult.parseResult(result.data.getIs_force_cert(), result.data.getForce_cert_status());
					ValroVanContext.is_reg = Integer.parseInt(result.data.getIs_reg());
					ValroVanContext.account_type = account_type;
					// When the certification status is non-zero and anti-addiction is on, a toast
					// is shown once per account. This is remembered by a flag keyed by the account
					// in the ln4_auth preferences.
					if (ValroVanContext.certResult.getForce_cert_status() != 0) {
	                    if (ValroVanContext.initResultBean.isAntiAddiction) {
	                        PreferencesHelper prefHelper = new PreferencesHelper(context, "ln4_auth");
	                        boolean prompted = prefHelper.getBoolean(result.data.getAccount(), false);
	                        if (!prompted) {
	                            Toast.makeText(context, "您的实名信息已认证，可以正常登录游戏", Toast.LENGTH_SHORT).show();
	                            prefHelper.setBoolean(result.data.getAccount(), true);
	                        }
	                    }
					}

					// Clears is_logout so that this user can be auto-logged-in again.
					PreferencesHelper pref = new PreferencesHelper(context, "autologin");
					pref.setBoolean("is_logout", false);

					mUserDao.saveOrUpdateUser(member);

					// The raw response is stored before the listener runs, so the listener can
					// read it from ValroVanContext.
					ValroVanContext.loginResponse = result;
					if (listener != null) {
						listener.onComplete(member);
					}
				}

				@Override
				public void onError(ValroVanException e) {
					if (listener != null) {
						listener.onError(e);
					}
				}
			}, LoginResponse.class, context);
		}
	}

	public void isBindMobile(Context c, final String account, final IResponse<IsBindMobileResponse> listener) {
		// Runs without checkInitSucc or setCancelAble, so the request is sent whatever the init
		// status is.
		OkHttpAsyncTask<IsBindMobileResponse> task = new OkHttpAsyncTask<IsBindMobileResponse>(listener, IsBindMobileResponse.class, c);
		task.execute(NetMsgHandler.createQueryIsBindRequest(account));
	}

	public void certificate(Context c, final String realName, final String mobile, final String certno,
			final String type, final IResponse<CertificationResponse> listener) {
		OkHttpAsyncTask<CertificationResponse> task = new OkHttpAsyncTask<CertificationResponse>(listener, CertificationResponse.class, c);
		task.execute(NetMsgHandler.createCertificationRequest(realName, mobile, certno, type));
	}

	public void getKfLink(Context c, final IResponse<GetKfLinkResponse> listener) {
		OkHttpAsyncTask<GetKfLinkResponse> task = new OkHttpAsyncTask<GetKfLinkResponse>(listener, GetKfLinkResponse.class, c);
		task.execute(NetMsgHandler.getKfLinkRequest());
	}

	public List<Pair<Boolean, String>> checkAccountAndPwd(String account, String pwd) {
		List<Pair<Boolean, String>> ret = new ArrayList<Pair<Boolean, String>>();
		ret.add(checkUserName(account));
		ret.add(checkPassword(pwd));
		return ret;
	}

	private Pair<Boolean, String> checkUserName(String username) {
		// Lowercases the name and then requires 6 to 20 letters or digits; Abc123 passes, and
		// ab_12 fails with the format message.
		if (TextUtils.isEmpty(username) || !username.toLowerCase(Locale.getDefault()).matches("[a-z0-9][a-z0-9]{5,19}")) {
			return new Pair<Boolean, String>(false, Constant.Message.USER_ACCOUNT_FORMAT);
		}
		if (TextUtils.isEmpty(username) || username.length() > 20) {
			return new Pair<Boolean, String>(false,
					Constant.Message.USER_ACCOUNT_OVERLONG);
		}
		return new Pair<Boolean, String>(true, null);
	}

	public Pair<Boolean, String> checkPassword(String password) {
		// The length must be 6 to 32 characters. After that, any character in U+4E00 to U+9FA5
		// rejects the password with the invalid message, e.g. a 7-character password with one such
		// character fails.
		if (password == null || password.length() < 6 || password.length() > 32) {
			return new Pair<Boolean, String>(false, Constant.Message.USER_PSW_FORMAT);
		}
		if (isChinese(password)) {
			return new Pair<Boolean, String>(false, Constant.Message.USER_PSW_INVALID);
		}
		return new Pair<Boolean, String>(true, null);
	}

	private boolean isChinese(String str) {
		boolean hasChinese = false;
		// Null or blank strings count as having no such character; otherwise the result is true if
		// any character falls in the range.
		if (str == null || "".equals(str.trim())) {
			return false;
		}
		char[] ch = str.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			Pattern chinesePattern = Pattern.compile("[\u4e00-\u9fa5]");
			if (chinesePattern.matcher(String.valueOf(c)).matches()) {
				hasChinese = true;
			}
		}
		return hasChinese;
	}

	public Pair<Boolean, String> checkPhoneNo(String phoneNo) {
		return new Pair<Boolean, String>(true, Constant.Message.USER_CHECK_OK);
	}

	public Pair<Boolean, String> checkPhoneAuthCode(String authCode) {
		// Valid only when exactly six characters long; what the characters are is not checked.
		if (authCode == null || authCode.length() != 6) {
			return new Pair<Boolean, String>(false, Constant.Message.USER_AUTHCODE_INVALID);
		} else {
			return new Pair<Boolean, String>(true, Constant.Message.USER_CHECK_OK);
		}
	}

	public Pair<Boolean, String> checkEmailValid(String email) {
		if (TextUtils.isEmpty(email)) {
			return new Pair<Boolean, String>(false, Constant.Message.USER_EMAIL_NULL);
		} else {
			Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
			Matcher m = p.matcher(email);
			if (m.matches()) {
				return new Pair<Boolean, String>(true, Constant.Message.USER_CHECK_OK);
			} else {
				return new Pair<Boolean, String>(false, Constant.Message.USER_EMAIL_INVALID);
			}
		}
	}

	/**
	 * Gate for the request methods: unless init succeeded, it sends NotInitException with code
	 * -104 to the listener, if there is one, and returns false. Building that exception also logs
	 * it through ClsEventManager.
	 */
	private boolean checkInitSucc(IResponse<?> listener) {
        if (ValroVanContext.initStatus != ValroVanContext.INIT_SUCCESS) {
            if (listener != null) {
                listener.onError(new NotInitException(-104));
            }
            return false;
        }
        return true;
    }
}
