package com.valrovan.sdk.dto;

/**
 * 兼容更新检查响应
 */
public class CheckCompatUpdateResponse extends BaseResponse {

	public Data data;

	/** is_update 为 "1" 时需要更新：download_url 下载地址，title/content 更新说明 */
	public class Data {
		private String is_update;
		private String download_url;
		private String title;
		private String content;

		public boolean isUpdate() {
			return "1".equals(is_update);
		}

		public String getDownload_url() {
			return download_url;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}

}
