/*
 * Builds, when the class loads, a map from environment key to an ordered list of SDK hosts. The
 * hosts come from three DomainManager values: a domain, an IP and an lnHost. "protocol" holds
 * three hosts, "cn" four, "cn-debug" one, and "ip_test" one fixed address. Every list uses a
 * 15-second timeout. getDefault returns the "cn" list and getProtocolHost returns the "protocol"
 * list.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.common.domain.DomainManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 域名管理类
 * <p/>
 * <p/>
 * 在这里区分不同构建环境使用的服务器地址
 */
public class HostList {

    /**
     * 各个环境使用的域名/端口配置, 主机域名, 端口
     */

    public static final Map<String, List<Host>> HOSTS = new HashMap<>();

    static {
        // All three domains are read once here, so later DomainManager changes do not reach HOSTS.
        String fusion_host = DomainManager.getInstance().getDomain("f_sdk");
        String fusion_ip = DomainManager.getInstance().getDomain("f_sdk_ip");
        // Used as lnHost only on IP-based entries; domain-based entries get an empty string.
        String lnHost = DomainManager.getInstance().getDomain("f_sdk_host");

        {
            // Order is domain, IP, domain, so the domain host appears twice in this list.
            List<Host> protocol = new ArrayList<>();
            Host f = new Host(fusion_host, 15, "");
            Host f_ip = new Host(fusion_ip, 15, lnHost);
            Host fi = new Host(fusion_host, 15, "");
            protocol.add(f);
            protocol.add(f_ip);
            protocol.add(fi);
            HOSTS.put("protocol", protocol);
        }

        {
            // Order alternates domain and IP: domain, IP, domain, IP.
            List<Host> normal = new ArrayList<>();
            Host f = new Host(fusion_host, 15, "");
            Host f_ip = new Host(fusion_ip, 15, lnHost);
            Host fi = new Host(fusion_host, 15, "");
            Host fi_ip = new Host(fusion_ip, 15, lnHost);
            normal.add(f);
            normal.add(f_ip);
            normal.add(fi);
            normal.add(fi_ip);
            HOSTS.put("cn", normal);
        }

        {
            List<Host> debug = new ArrayList<>();
            // Unlike the other IP entries, this one carries an empty lnHost.
            Host f_ip = new Host(fusion_ip, 15, "");
            debug.add(f_ip);
            HOSTS.put("cn-debug", debug);
        }

        {
            List<Host> ip_test = new ArrayList<>();
            // Uses a fixed documentation-range address rather than a DomainManager value, paired
            // with the configured lnHost.
            Host f_ip = new Host("http://203.0.113.10", 15, lnHost);
            ip_test.add(f_ip);
            HOSTS.put("ip_test", ip_test);
        }
    }


    /**
     * Returns the stored list itself, not a copy, so caller changes affect every user.
     */
    public static final List<Host> getDefault() {
        return HOSTS.get("cn");
    }

    /**
     * 获取用户服务协议相关接口使用的host地址
     */
    public static final List<Host> getProtocolHost() {
        return HOSTS.get("protocol");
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
