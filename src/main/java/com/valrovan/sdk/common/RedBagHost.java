/*
 * Maps the "cn" key to a single Host made from the "rb_sdk" domain, with a 15-second timeout and
 * an empty lnHost. getDefault returns that shared Host.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.common.domain.DomainManager;

import java.util.HashMap;
import java.util.Map;

/**
 * unionredBag 红包广告域名管理类
 */
public class RedBagHost {

    /**
     * 各个环境使用的域名/端口配置, 主机域名, 端口
     */

    public static final Map<String, Host> HOSTS = new HashMap<>();

    static {
        // Read once when the class loads, so later DomainManager changes are not picked up.
        String redbag_host = DomainManager.getInstance().getDomain("rb_sdk");
        HOSTS.put("cn", new Host(redbag_host, 15, ""));
    }


    /**
     * Returns the same mutable Host object on every call.
     */
    public static final Host getDefault() {
        return HOSTS.get("cn");
    }


    /**
     * 主机信息类
     */
    public static class Host {

        /**
         * 主机地址
         */
        public String url;

        /**
         * 连接超时时间(秒)
         */
        public int timeout;

        public String lnHost;

        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }

}
