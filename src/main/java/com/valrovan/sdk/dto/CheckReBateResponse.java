/*
 * Gson target for the rebate check reply. Its data holds the code, is_finish and type strings plus
 * a list of RedContent items, each with id, desc and tk, all read only through getters.
 */
package com.valrovan.sdk.dto;

import java.util.List;

/**
 * 返利（红包）领取检查响应
 */
public class CheckReBateResponse extends BaseResponse {

	public Data data;

	public class Data {
		private String code;
		private String is_finish;
		private String type;
		private List<RedContent> content;

		public String getCode() {
			return code;
		}

		public String getIs_finish() {
			return is_finish;
		}

		public String getType() {
			return type;
		}

		public List<RedContent> getContent() {
			return content;
		}
	}

	public static class RedContent {
		private String id;
		private String desc;
		private String tk;

		public String getId() {
			return id;
		}

		public String getDesc() {
			return desc;
		}

		public String getTk() {
			return tk;
		}
	}

}
