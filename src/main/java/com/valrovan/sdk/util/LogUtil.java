/*
 * Logging facade over the common-core LogUtil. The nested classes prefix the tag with their
 * category, so tag Login logged through Network becomes Network-Login and each category can be
 * filtered. The top-level e and i pass the tag unchanged.
 */
package com.valrovan.sdk.util;

import java.util.Map;

/**
 * 按类别分组的日志入口，全部委托 com.valrovan.sdk.common.core.utils.LogUtil。
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        com.valrovan.sdk.common.core.utils.LogUtil.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        com.valrovan.sdk.common.core.utils.LogUtil.i(tag, msg);
    }

    /** 网络请求/响应日志 */
    public static class Network {
        public static void i(String tag, String msg) {
            com.valrovan.sdk.common.core.utils.LogUtil.i("Network-" + tag, msg);
        }
    }

    /** 流程日志 */
    public static class Info {
        public static void i(String tag, String msg) {
            com.valrovan.sdk.common.core.utils.LogUtil.i("Info-" + tag, msg);
        }

        public static void e(String tag, String msg) {
            com.valrovan.sdk.common.core.utils.LogUtil.e("Info-" + tag, msg);
        }
    }

    /** 游戏传入的数据 */
    public static class Data {
        public static void i(String tag, String msg) {
            com.valrovan.sdk.common.core.utils.LogUtil.i("Data-" + tag, msg);
        }

        public static void iMap(String tag, String name, Map<String, String> map) {
            // String.valueOf writes a null name as "null", and a null map logs only the header.
            // Each entry gets its own indented line; for example, name params with entry k=v gives
            // "params:" then "  k = v".
            StringBuilder sb = new StringBuilder(String.valueOf(name)).append(':');
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    sb.append("\n  ").append(entry.getKey()).append(" = ").append(entry.getValue());
                }
            }
            i(tag, sb.toString());
        }
    }
}
