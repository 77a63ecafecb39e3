/*
 * Builds, when the class loads, a map from environment key to host list for ad requests. Only "cn"
 * is registered, holding one Host made from the "ipv6_sdk" domain with a 15-second timeout and an
 * empty lnHost. getDefault returns that list.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.common.domain.DomainManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * unionadv 广告域名管理类
 */
public class AdvHostList {

    /**
     * 各个环境使用的域名/端口配置, 主机域名, 端口
     */

    public static final Map<String, List<Host>> HOSTS = new HashMap<>();

    static {
        // Read once in the static initializer, so later domain changes in DomainManager do not
        // reach HOSTS.
        String fusion_host = DomainManager.getInstance().getDomain("ipv6_sdk");

        {
            List<Host> cn = new ArrayList<>();
            Host f = new Host(fusion_host, 15, "");
            cn.add(f);
            HOSTS.put("cn", cn);
        }
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes it for every later
     * caller.
     */
    public static final List<Host> getDefault() {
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
