/*
 * Builds, once when the class loads, a static map from environment keys ("cn", "cn-debug",
 * "ip_test", "test_host", "non_ln") to ordered lists of Host entries. Most URLs are looked up from
 * DomainManager, and getDefault hands out the "cn" list. Each Host pairs a URL with a timeout and
 * an lnHost value, which is empty in most entries.
 */
package com.valrovan.official.common;

import com.valrovan.sdk.common.domain.DomainManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址集合
 */
public class HostList {	
	/**
	 * Public and mutable; it is filled only by the static block below.
	 */
	public static final Map<String, List<Host>> HOSTS = new HashMap<String, List<Host>>();
	
	static {
        // The three domains are read once at class load, so the map keeps the strings returned at
        // that moment.
        String sdkHost = DomainManager.getInstance().getDomain("sdk");
        String sdkIpHost = DomainManager.getInstance().getDomain("sdk_ip");
        String lnHost = DomainManager.getInstance().getDomain("sdk_host");
        
		// Order of the "cn" list: sdk host, then the sdk_ip host carrying sdk_host as lnHost, then
		// the sdk host a second time.
		List<Host> cnList = new ArrayList<Host>();
		cnList.add(new Host(sdkHost, 15, ""));
		cnList.add(new Host(sdkIpHost, 15, lnHost));
		cnList.add(new Host(sdkHost, 15, ""));
		HOSTS.put("cn", cnList);

		List<Host> cn_debugList = new ArrayList<Host>();
		cn_debugList.add(new Host(sdkIpHost, 15, ""));
		HOSTS.put("cn-debug", cn_debugList);
		
		List<Host> ip_testList = new ArrayList<Host>();
		ip_testList.add(new Host("http://203.0.113.10", 15, lnHost));
		HOSTS.put("ip_test", ip_testList);
		
		List<Host> test_hostList = new ArrayList<Host>();
		test_hostList.add(new Host(sdkHost, 15, ""));
		HOSTS.put("test_host", test_hostList);
		
		List<Host> non_lnList = new ArrayList<Host>();
		non_lnList.add(new Host(sdkHost, 15, ""));
		HOSTS.put("non_ln", non_lnList);

	}

	/**
	 * Returns the list held in HOSTS itself, so a caller that changes it changes the shared map
	 * entry.
	 */
	public static final List<Host> getDefault() {
		return HOSTS.get("cn");
	}

	public static class Host {
		public String url;
		public int timeout;
		public String lnHost;

		public Host(String url, int timeout, String lnHost) {
			this.url = url;
			this.timeout = timeout;
			this.lnHost = lnHost;
		}
	}
}
