/*
 * Holds the server's initialization reply in typed form. parse reads each field from
 * InitResponse.data and turns its string flags into booleans, mostly by testing for "1". A few
 * codes carry more than one meaning, such as is_log and is_update. The server time arrives in
 * seconds and is turned into a Calendar. The rest are plain getters and setters; clsDisabled has
 * no setter and is set only inside parse.
 */
package com.valrovan.sdk.vo;

import com.valrovan.sdk.dto.InitResponse;

import java.util.Calendar;

/**
 * 初始化信息结果集
 *
 */
public class InitResult {

    private String accessToken;
    private String notice;
    private boolean isUpdate;   // 更新开关
    private boolean isDiffUpdate; // 差分更新
    private boolean isPush;
    private boolean isBarrage; // 是否有通知在屏幕中显示
    private String barrageContent; // 通知，显示在屏幕中的内容
    private String loginNotice; // 登录公告
    private String payNotice; // 充值公告
    private boolean isLog; // 开启日志上报功能
    private boolean isAllLog; // 日志上报所有日志
    private boolean clsDisabled;  //是否关闭cls上报
    private boolean isOpenLogin; // 开启登录验证功能
    private boolean isOpenPay; // 开启充值验证功能
    private long alive; // 保活时间
    private boolean isOta;  // 开启 OTA 更新
    private boolean isAutoLogin;    // 开启自动登录
    private boolean isPayFailOver;  // 充值失败重试

    private boolean isVertify;
    private String vertifyKey;
    private String h5Url;
    private boolean isAntiAddiction;
    /**
     * Set by parse from the server's current_time, which is given in seconds.
     */
    private Calendar currentCalendar;

    private String protocal_url;
    private String protocal_version;
    private String protocal_update;

    private String record_number;
    private String record_number_url;
    private String config;
    private String isScan;
    private int roleLevelReportInterval;    // 上报频率

    /**
     * parse fills this from the watermark string and falls back to 0 when that string can't be
     * read as an int.
     */
    private int mWatermark; // 水印

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isDiffUpdate() {
        return isDiffUpdate;
    }

    public void setDiffUpdate(boolean isDiffUpdate) {
        this.isDiffUpdate = isDiffUpdate;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setPush(boolean isPush) {
        this.isPush = isPush;
    }

    public boolean isBarrage() {
        return isBarrage;
    }

    public void setBarrage(boolean isBarrage) {
        this.isBarrage = isBarrage;
    }

    public String getLoginNotice() {
        return loginNotice;
    }

    public void setLoginNotice(String loginNotice) {
        this.loginNotice = loginNotice;
    }

    public String getPayNotice() {
        return payNotice;
    }

    public void setPayNotice(String payNotice) {
        this.payNotice = payNotice;
    }

    public boolean isLog() {
        return isLog;
    }

    public void setLog(boolean isLog) {
        this.isLog = isLog;
    }

    public boolean isAllLog() {
        return isAllLog;
    }

    public void setAllLog(boolean isAllLog) {
        this.isAllLog = isAllLog;
    }

    public boolean isClsDisabled() {
        return clsDisabled;
    }

    public String getBarrageContent() {
        return barrageContent;
    }

    public void setBarrageContent(String barrageContent) {
        this.barrageContent = barrageContent;
    }

    public boolean isOpenLogin() {
        return isOpenLogin;
    }

    public void setOpenLogin(boolean isOpenLogin) {
        this.isOpenLogin = isOpenLogin;
    }

    public boolean isOpenPay() {
        return isOpenPay;
    }

    public void setOpenPay(boolean isOpenPay) {
        this.isOpenPay = isOpenPay;
    }

    public long getAlive() {
        return alive;
    }

    public void setAlive(long alive) {
        this.alive = alive;
    }

    public boolean isOta() {
        return isOta;
    }

    public void setOta(boolean isOta) {
        this.isOta = isOta;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public boolean isPayFailOver() {
        return isPayFailOver;
    }

    public void setPayFailOver(boolean isPayFailOver) {
        this.isPayFailOver = isPayFailOver;
    }

    public boolean isVertify() {
        return isVertify;
    }

    public void setVertify(boolean vertify) {
        isVertify = vertify;
    }

    public String getVertifyKey() {
        return vertifyKey;
    }

    public void setVertifyKey(String vertifyKey) {
        this.vertifyKey = vertifyKey;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public boolean isAntiAddiction() {
        return isAntiAddiction;
    }

    public void setAntiAddiction(boolean antiAddiction) {
        isAntiAddiction = antiAddiction;
    }

    public String getProtocal_url() {
        return protocal_url;
    }

    public void setProtocal_url(String protocal_url) {
        this.protocal_url = protocal_url;
    }


    public String getProtocal_version() {
        return protocal_version;
    }

    public void setProtocal_version(String protocal_version) {
        this.protocal_version = protocal_version;
    }

    public String getProtocal_update() {
        return protocal_update;
    }

    public void setProtocal_update(String protocal_update) {
        this.protocal_update = protocal_update;
    }

    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    public void setCurrentCalendar(Calendar currentCalendar) {
        this.currentCalendar = currentCalendar;
    }

    public String getRecord_number() {
        return record_number;
    }

    public void setRecord_number(String record_number) {
        this.record_number = record_number;
    }

    public String getRecord_number_url() {
        return record_number_url;
    }

    public void setRecord_number_url(String record_number_url) {
        this.record_number_url = record_number_url;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setIsScan(String isScan) {
        this.isScan = isScan;
    }

    public String getIsScan() {
        return isScan;
    }

    public int getRoleLevelReportInterval() {
        return roleLevelReportInterval;
    }

    public void setRoleLevelReportInterval(int roleLevelReportInterval) {
        this.roleLevelReportInterval = roleLevelReportInterval;
    }

    public int getWatermark() {
        return mWatermark;
    }

    public void setWatermark(int watermark) {
        mWatermark = watermark;
    }

    /**
     * Builds a new InitResult from initResponse.data, so initResponse and its data must be
     * non-null. current_time must be a numeric string, otherwise parse throws and returns nothing.
     * Most fields are copied as they stand; only the flag codes, current_time and watermark are
     * converted.
     */
    public static InitResult parse(InitResponse initResponse) {
        InitResult initResult = new InitResult();

        initResult.setAccessToken(initResponse.data.getAccess_token());
        // Flags are true only for the exact string "1"; null, "0" or any other value gives false.
        initResult.setBarrage("1".equals(initResponse.data.getIs_barrage()));
        initResult.setBarrageContent(initResponse.data.getBarrage_content());
        // is_log packs three cases into one code. "1" turns on log only. "2" turns on both log and
        // allLog. "3" leaves both false and sets clsDisabled. Any other value leaves all three
        // false.
        initResult.setLog("1".equals(initResponse.data.getIs_log()));
        if ("2".equals(initResponse.data.getIs_log())) {
            initResult.setLog(true);
            initResult.setAllLog(true);
        }
        // Assigned to the field directly because the class has no setter for it.
        initResult.clsDisabled = "3".equals(initResponse.data.getIs_log());
        initResult.setLoginNotice(initResponse.data.getLogin_notice());
        initResult.setNotice(initResponse.data.getNotice());
        initResult.setOpenLogin("1".equals(initResponse.data.getCheck_login()));
        initResult.setOpenPay("1".equals(initResponse.data.getCheck_pay()));
        initResult.setPayNotice(initResponse.data.getPay_notice());
        // alive is copied as the long that InitResponse returns, with no unit change here.
        initResult.setAlive(initResponse.data.getAlive());
        initResult.setPush("1".equals(initResponse.data.getIs_push()));
        // is_update is read the same way: "1" sets update and "2" sets diffUpdate, so at most one
        // of the two is true.
        initResult.setUpdate("1".equals(initResponse.data.getIs_update()));
        initResult.setDiffUpdate("2".equals(initResponse.data.getIs_update()));
        initResult.setOta("1".equals(initResponse.data.getIs_ota()));
        initResult.setAutoLogin("1".equals(initResponse.data.getIs_autologin()));
        initResult.setPayFailOver("1".equals(initResponse.data.getIs_pay_failover()));
        initResult.setVertify("1".equals(initResponse.data.getIs_vertify()));
        initResult.setVertifyKey(initResponse.data.getVertify_key());
        initResult.setH5Url(initResponse.data.getH5_url());
        initResult.setAntiAddiction("1".equals(initResponse.data.getIs_anti_addiction()));
        initResult.setProtocal_url(initResponse.data.getProtocal_url());
        initResult.setProtocal_version(initResponse.data.getProtocal_version());
        initResult.setProtocal_update(initResponse.data.getProtocal_update());
        // 服务端时间以秒为单位
        Calendar currentCalendar = Calendar.getInstance();
        // Seconds become milliseconds; for example, "60" gives 60000 ms after the epoch. A null or
        // non-numeric current_time throws NumberFormatException, which is not caught here.
        currentCalendar.setTimeInMillis(Long.parseLong(initResponse.data.getCurrent_time()) * 1000L);
        initResult.setCurrentCalendar(currentCalendar);
        initResult.setRecord_number(initResponse.data.getRecord_number());
        initResult.setRecord_number_url(initResponse.data.getRecord_number_url());
        initResult.setConfig(initResponse.data.getConfig());
        // isScan stays a raw string and is not turned into a boolean like the other flags.
        initResult.setIsScan(initResponse.data.getIs_scan());
        initResult.setRoleLevelReportInterval(initResponse.data.getRole_level_interval());
        try {
            // Unlike current_time, a bad watermark value is caught, so null or non-numeric text
            // gives 0 instead of failing parse.
            initResult.setWatermark(Integer.parseInt(initResponse.data.getWatermark()));
        } catch (Exception e) {
            initResult.setWatermark(0);
        }

        return initResult;
    }

}
