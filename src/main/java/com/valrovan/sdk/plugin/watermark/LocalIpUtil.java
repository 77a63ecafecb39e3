/*
 * Finds one IPv4 address of this device as text. It walks the network interfaces in the order the
 * platform lists them and returns the first IPv4 address on an interface that is up and not
 * loopback. Any exception, or no such address, gives an empty string.
 */
package com.valrovan.sdk.plugin.watermark;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/** 本机 IPv4：取第一个已启用、非回环网卡上的 IPv4 地址。 */
final class LocalIpUtil {

    private LocalIpUtil() {
    }

    /** @return 本机 IPv4，没有时为空串 */
    static String getLocalIPv4() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when there are no interfaces, so the loop
            // checks for null before iterating.
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (!ni.isUp() || ni.isLoopback()) continue;
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // 无权限或无网卡时退回空串
        }
        return "";
    }
}
