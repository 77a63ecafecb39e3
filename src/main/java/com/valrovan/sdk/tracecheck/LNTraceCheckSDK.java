/*
 * Records SDK call traces in one shared in-memory list and drives a single floating ball and log
 * panel for the current activity. addTraceInfo appends to the list under its lock and asks the
 * live panel to refresh. The panel then reads filtered copies through getTraces. Nothing is
 * recorded or shown until setEnable(true); destroy detaches the panel and empties the list.
 */
package com.valrovan.sdk.tracecheck;

import android.app.Activity;
import android.content.Context;

import com.valrovan.sdk.tracecheck.bean.TraceInfo;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用日志检查工具：记录 SDK 的调用，调试开关打开时在游戏界面上显示悬浮球，点开可查看日志
 */
public class LNTraceCheckSDK {

	private static final List<TraceInfo> sTraces = new ArrayList<>();
	private static volatile boolean sEnable = false;
	private static TraceCheckPanel sPanel;

	/** 调试开关（ln_fusion_enable_debug），由 TraceCheckManager 设置；关闭时不记录也不显示 */
	public static void setEnable(boolean enable) {
		sEnable = enable;
	}

	public static void addTraceInfo(Context context, TraceType type, String method, String desc) {
		if (!sEnable) {
			return;
		}
		synchronized (sTraces) {
			sTraces.add(new TraceInfo(System.currentTimeMillis(), type, method, desc));
		}
		// Reads the field once into a local, so a destroy that nulls it between the check and the
		// call cannot cause a null dereference.
		TraceCheckPanel panel = sPanel;
		if (panel != null) {
			panel.refresh();
		}
	}

	public static void showFloatBallView(final Activity activity) {
		if (!sEnable || activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A panel is bound to one activity, so showing the ball in another activity first
				// removes the old ball and panel.
				if (sPanel != null && sPanel.getActivity() != activity) {
					sPanel.remove();
					sPanel = null;
				}
				if (sPanel == null) {
					sPanel = new TraceCheckPanel(activity);
				}
				sPanel.showBall();
			}
		});
	}

	public static void destroy() {
		final TraceCheckPanel panel = sPanel;
		sPanel = null;
		if (panel != null) {
			panel.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					panel.remove();
				}
			});
		}
		clear();
	}

	/** 某一类型的日志（按记录顺序） */
	static List<TraceInfo> getTraces(TraceType type) {
		List<TraceInfo> result = new ArrayList<>();
		synchronized (sTraces) {
			for (TraceInfo info : sTraces) {
				if (info.type == type) {
					result.add(info);
				}
			}
		}
		return result;
	}

	static void clear() {
		synchronized (sTraces) {
			sTraces.clear();
		}
	}
}
