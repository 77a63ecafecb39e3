/*
 * Each constant carries the string resource for its tab title. titleOf maps a type to that
 * resource and returns a separate fallback title resource for null.
 */
package com.valrovan.sdk.tracecheck.bean;

import com.valrovan.sdk.tracecheck.R;

/**
 * 日志类型，面板里每个类型一个标签页
 */
public enum TraceType {
	/** 研发调用 SDK 接口 */
	GAME_LOG(R.string.ln_trackcheck_string_sdk_interface),
	/** 转发给统计 SDK 的事件 */
	STAT_SDK_LOG(R.string.ln_trackcheck_string_trace_event_for_stat_sdk);

	private final int titleRes;

	TraceType(int titleRes) {
		this.titleRes = titleRes;
	}

	public static int titleOf(TraceType type) {
		return type == null ? R.string.ln_trackcheck_string_trace_event_for_unknown_type : type.titleRes;
	}
}
