/*
 * Builds, once at class load, a static map of log upload hosts keyed by region. It holds only
 * "cn", whose URL comes from the "statis_sdk_new" domain in DomainManager, with timeout 15 and an
 * empty lnHost. getDefault returns that entry.
 */
package com.valrovan.sdk.common.applog.adapter.common;

import com.valrovan.sdk.common.domain.DomainManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用内日志主机列表配置
 * 维护不同地区的日志上报接口地址
 */
public class AppLogHostList {

    /**
     * 主机配置存储Map
     */
    public static final Map<String, Host> HOSTS = new HashMap<String, Host>();

    static {
        // The domain is read once here, so later domain changes don't reach HOSTS unless the entry
        // is replaced.
        String statisSdkNew = DomainManager.getInstance().getDomain("statis_sdk_new");
        // 国内环境配置
        HOSTS.put("cn", new Host(statisSdkNew , 15 , "")); // 国内服务器
    }

    /**
     * 获取默认主机配置
     * 
     * @return 默认主机实例
     */
    public static final Host getDefault() {
        // Returns null if "cn" is removed from the public, mutable HOSTS map.
        return HOSTS.get("cn");
    }

    /**
     * 主机配置类
     * 封装单个主机的完整配置信息
     */
    public static class Host {
        /**
         * 日志上报接口完整URL
         */
        public String url;

        /**
         * 网络请求超时时间
         */
        public int    timeout;

        /**
         * 附加主机地址
         */
        public String lnHost;

        /**
         * 构造主机配置对象
         * 
         * @param url 日志上报接口地址
         * @param timeout 网络请求超时时间
         * @param lnHost 附加主机地址
         */
        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }
}
