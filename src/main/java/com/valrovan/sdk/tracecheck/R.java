package com.valrovan.sdk.tracecheck;

public final class R {
	private R() {
	}

	public static final class id {
		public static final int ln_tracecheck_iv_close_detail = 0x7f070185;

		public static final int ln_tracecheck_header_container = 0x7f070184;

		public static final int ln_tracecheck_tab_layout = 0x7f07018a;

		public static final int ln_tracecheck_lv = 0x7f070189;

		public static final int ln_tracecheck_detail_title = 0x7f070183;

		public static final int ln_tracecheck_detail_content = 0x7f070181;

		public static final int ln_tracecheck_detail_scrollview = 0x7f070182;

		public static final int ln_tracecheck_tv_info = 0x7f07018b;

		public static final int ln_tracecheck_ll_copy = 0x7f070188;

		public static final int ln_tracecheck_ll_clear = 0x7f070186;

		public static final int ln_tracecheck_ll_close = 0x7f070187;

		private id() {
		}
	}

	public static final class color {
		public static final int ln_tracecheck_color_gray = 0x7f04000f;

		public static final int ln_tracecheck_color_black = 0x7f04000e;

		public static final int ln_tracecheck_color_white = 0x7f040012;

		public static final int ln_tracecheck_color_translucent_white = 0x7f040011;

		public static final int ln_tracecheck_color_translucent_black = 0x7f040010;

		public static final int ln_tracecheck_color_yellow = 0x7f040013;

		private color() {
		}
	}

	public static final class string {
		public static final int ln_tracecheck_string_close = 0x7f0d00b5;

		public static final int ln_trackcheck_string_floatball_text = 0x7f0d00b9;

		public static final int ln_trackcheck_string_log_desc = 0x7f0d00ba;

		public static final int ln_trackcheck_string_log_detail = 0x7f0d00bb;

		public static final int ln_trackcheck_string_log_method = 0x7f0d00bc;

		public static final int ln_tracecheck_string_copy = 0x7f0d00b6;

		public static final int ln_tracecheck_string_copy_to_clipboard = 0x7f0d00b7;

		public static final int ln_trackcheck_string_sdk_interface = 0x7f0d00bf;

		public static final int ln_trackcheck_string_log_type = 0x7f0d00be;

		public static final int ln_trackcheck_string_sdk_method = 0x7f0d00c0;

		public static final int ln_tracecheck_string_clear = 0x7f0d00b4;

		public static final int ln_trackcheck_string_trace_event_for_stat_sdk = 0x7f0d00c2;

		public static final int ln_tracecheck_string_select_one_log_please = 0x7f0d00b8;

		public static final int ln_trackcheck_string_log_time = 0x7f0d00bd;

		public static final int ln_trackcheck_string_trace_event_for_af = 0x7f0d00c1;

		public static final int ln_trackcheck_string_trace_event_for_unknown_type = 0x7f0d00c3;

		private string() {
		}
	}

	public static final class layout {
		public static final int ln_tracecheck_layout_header = 0x7f090039;

		public static final int ln_tracecheck_activity_result = 0x7f090037;

		public static final int ln_tracecheck_layout_list_item = 0x7f09003a;

		public static final int ln_tracecheck_layout_desc = 0x7f090038;

		private layout() {
		}
	}

	public static final class drawable {
		public static final int ln_tracecheck_ic_copy = 0x7f0600ec;

		public static final int ln_tracecheck_header_background = 0x7f0600ea;

		public static final int ln_tracecheck_floatball_background = 0x7f0600e9;

		public static final int ln_tracecheck_window_background = 0x7f0600ee;

		public static final int ln_tracecheck_button_background = 0x7f0600e8;

		public static final int ln_tracecheck_ic_close = 0x7f0600eb;

		public static final int ln_tracecheck_ic_delete = 0x7f0600ed;

		private drawable() {
		}

	}

}
