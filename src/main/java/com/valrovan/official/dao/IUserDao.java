/*
 * Local store of accounts that have logged in, addressed by account name. It supports listing,
 * lookup, delete, save-or-update, and picking the user to auto-login.
 */
package com.valrovan.official.dao;

import com.valrovan.official.vo.UserBean;

import java.util.List;

/**
 * 本地已登录账号存储
 */
public interface IUserDao {

    UserBean getAutoLoginUser();

    List<UserBean> findUserInfos();

    UserBean getUserByUserName(String account);

    boolean delUserByUserName(String account);

    boolean saveOrUpdateUser(UserBean user);
}
