/*
 * Holds one ChooseFileManager in a shared instance; each setChooseManager replaces the previous
 * one and null clears it, so getChooseManager returns whichever manager was registered last.
 */
package com.valrovan.sdk.jsbridge.reactive;

import com.valrovan.sdk.jsbridge.filechoose.ChooseFileManager;

/**
 * 让 SDK 内的 WebView 拿到当前页面（游戏 Activity）的文件选择管理器
 */
public class RxUtil {

    private static final RxUtil INSTANCE = new RxUtil();

    private ChooseFileManager chooseManager;

    public static RxUtil get() {
        return INSTANCE;
    }

    private RxUtil() {
    }

    public void setChooseManager(ChooseFileManager chooseManager) {
        this.chooseManager = chooseManager;
    }

    public ChooseFileManager getChooseManager() {
        return chooseManager;
    }
}
