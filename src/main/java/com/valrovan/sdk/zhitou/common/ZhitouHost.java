/*
 * Keeps a table of server hosts keyed by region. The static block fills it once at class load with
 * the domain DomainManager returns for "zhitou_sdk", stored under "cn", and getDefault reads that
 * entry.
 */
package com.valrovan.sdk.zhitou.common;

import com.valrovan.sdk.common.domain.DomainManager;

import java.util.HashMap;
import java.util.Map;

public class ZhitouHost {
    public static class Host {
        public String url;
        public int timeout;//超时时间
        public String lnHost;

        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }

    public static final Map<String, Host> HOSTS = new HashMap<String, Host>();
    static {
        String domain = DomainManager.getInstance().getDomain("zhitou_sdk");
        // This entry has a timeout of 15 and an empty lnHost.
        HOSTS.put("cn",
                new Host(domain, 15, ""));
    }
    /**
     * 默认使用国内服务器地址
     *
     * @return 默认服务器
     */
    public static final Host getDefault() {
        return HOSTS.get("cn");
    }
}
