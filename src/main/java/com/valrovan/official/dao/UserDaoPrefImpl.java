/*
 * Stores each saved account in a private SharedPreferences file, one entry per account name
 * holding the UserBean as JSON. A single instance built on the application context is shared
 * through getInstance. Every read parses the JSON again, so each returned bean is a new object.
 * Changing a returned bean does not change the store until saveOrUpdateUser writes it back.
 */
package com.valrovan.official.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.ln.Gson;
import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账号存于 SharedPreferences "ln_official_users"：key 为账号，value 为 UserBean 的 JSON
 */
public class UserDaoPrefImpl implements IUserDao {

    private static final String PREF_NAME = "ln_official_users";

    private static UserDaoPrefImpl sInstance;

    private final SharedPreferences mPref;
    private final Gson mGson = new Gson();

    private UserDaoPrefImpl(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same first moment still get one instance. It
     * keeps only the application context, so the instance does not hold on to an activity.
     */
    public static synchronized UserDaoPrefImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserDaoPrefImpl(context);
        }
        return sInstance;
    }

    /**
     * 最近一次登录且带令牌的账号
     */
    @Override
    public UserBean getAutoLoginUser() {
        // Users with a null or empty token are skipped, and among the rest the largest last_time
        // wins. On a tie, the user met first in the preferences iteration order stays. For
        // example, tokened users with times 100 and 250 give the 250 user. If no user has a token,
        // the result is null.
        UserBean last = null;
        for (UserBean user : findUserInfos()) {
            if (user.getLogin_token() != null && !user.getLogin_token().isEmpty()
                    && (last == null || user.getLast_time() > last.getLast_time())) {
                last = user;
            }
        }
        return last;
    }

    @Override
    public List<UserBean> findUserInfos() {
        List<UserBean> users = new ArrayList<UserBean>();
        for (Map.Entry<String, ?> entry : mPref.getAll().entrySet()) {
            // Only string values are read as user JSON, and any other value type in the file is
            // skipped.
            if (entry.getValue() instanceof String) {
                users.add(mGson.fromJson((String) entry.getValue(), UserBean.class));
            }
        }
        return users;
    }

    @Override
    public UserBean getUserByUserName(String account) {
        String json = mPref.getString(account, null);
        return json == null ? null : mGson.fromJson(json, UserBean.class);
    }

    @Override
    public boolean delUserByUserName(String account) {
        if (!mPref.contains(account)) {
            return false;
        }
        // commit writes synchronously and returns whether the write succeeded. A false result can
        // therefore mean the account was absent or the write failed.
        return mPref.edit().remove(account).commit();
    }

    @Override
    public boolean saveOrUpdateUser(UserBean user) {
        if (user == null || user.getAccount() == null) {
            return false;
        }
        // Saving under an account name that already exists overwrites that entry, which is what
        // makes this an update.
        return mPref.edit().putString(user.getAccount(), mGson.toJson(user)).commit();
    }
}
