/*
 * Immutable record of one traced call: the epoch-millisecond time, its type tab, the method name
 * and a free-text description.
 */
package com.valrovan.sdk.tracecheck.bean;

/**
 * 一条调用记录
 */
public class TraceInfo {
	public final long time;
	public final TraceType type;
	public final String method;
	public final String desc;

	public TraceInfo(long time, TraceType type, String method, String desc) {
		this.time = time;
		this.type = type;
		this.method = method;
		this.desc = desc;
	}
}
