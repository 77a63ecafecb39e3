/*
 * Holds the init response payload in an inner Data object of plain fields with getters and
 * setters. The fields cover the session token, protocol and filing links, feature switches,
 * notices, config text and timing values. Most switches are kept as strings, so callers compare
 * the raw text; only alive is a long and role_level_interval an int. Nothing is validated or
 * converted here, so the values are exactly what was stored in the fields.
 */
package com.valrovan.sdk.dto;

/**
 * SDK初始化响应
 */
public class InitResponse extends BaseResponse {
	public Data data;

	/**
	 * Data is a non-static inner class, so each instance keeps a reference to its enclosing
	 * InitResponse and cannot be created without one.
	 */
	public class Data {
		private String access_token;//令牌
		private String protocal_url;//协议地址
		/**
		 * Primitive, so it reads 0 when never set, unlike the string fields, which read null.
		 */
		private long alive;//间隔时间
		private String check_login;//登录检测开关
		private String check_pay;//支付检测开关
		private String is_anti_addiction;//是否开启防沉迷
		private String protocal_update; //是否更新协议
		private String protocal_version; //协议版本
		/**
		 * Kept as strings like the other switches, so an unset one reads null and callers must
		 * allow for null besides whatever text is stored.
		 */
		private String is_vertify; //是否开启加密
		private String vertify_key; //加密key
		private String record_number; //备案号
		private String record_number_url; //备案链接
        private String h5_url;//H5版本地址，内包支付宝支付使用
        private String notice;//公告弹窗开关
        private String is_update;//版本更新弹窗开关
        private String is_push;//推送开关
        private String is_barrage;//弹幕开关
        private String login_notice;//登录界面公告
        private String pay_notice;//支付界面公告
        private String is_log;//日志收集开关
		private String barrage_content;//弹幕内容
		private String is_scan;// 是否开启pc扫码登录
		/**
		 * Stored as raw serialized text; parsing it is left to the caller.
		 */
		private String config;// 初始化返回的配置序列化
		/**
		 * A string rather than a number, so any arithmetic needs the caller to parse it first.
		 */
		private String current_time;// 时间戳
		private String is_ota;//是否允许ota更新
		private String is_autologin;//是否开启自动登陆
		private String is_pay_failover;//是否开启支付宝/微信切换sdk授权
		/**
		 * Also primitive, so it reads 0 when never set.
		 */
		private int role_level_interval;//角色等级采集间隔时间
		private String watermark;//平台日志相关

		/**
		 * Plain accessors follow for every field, with no copying, trimming or defaults applied.
		 */
		public String getAccess_token() {
			return access_token;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}

		public String getNotice() {
			return notice;
		}

		public void setNotice(String notice) {
			this.notice = notice;
		}

		public String getIs_update() {
			return is_update;
		}

		public void setIs_update(String is_update) {
			this.is_update = is_update;
		}
		public String getIs_push() {
			return is_push;
		}

		public void setIs_push(String is_push) {
            this.is_push = is_push;
        }

        public String getIs_barrage() {
            return is_barrage;
        }

        public void setIs_barrage(String is_barrage) {
            this.is_barrage = is_barrage;
        }

        public String getLogin_notice() {
            return login_notice;
        }

        public void setLogin_notice(String login_notice) {
            this.login_notice = login_notice;
        }

        public String getPay_notice() {
            return pay_notice;
        }

        public void setPay_notice(String pay_notice) {
            this.pay_notice = pay_notice;
        }

        public String getIs_log() {
            return is_log;
        }

        public void setIs_log(String is_log) {
            this.is_log = is_log;
        }

		public String getBarrage_content() {
			return barrage_content;
		}

		public void setBarrage_content(String barrage_content) {
			this.barrage_content = barrage_content;
		}

		public String getCheck_login() {
			return check_login;
		}

		public void setCheck_login(String check_login) {
			this.check_login = check_login;
		}

		public String getCheck_pay() {
			return check_pay;
		}

		public void setCheck_pay(String check_pay) {
			this.check_pay = check_pay;
		}

		public long getAlive() {
			return alive;
		}

		public void setAlive(long alive) {
			this.alive = alive;
		}

		public String getIs_ota() {
			return is_ota;
		}

		public void setIs_ota(String is_ota) {
			this.is_ota = is_ota;
		}

		public String getIs_autologin() {
			return is_autologin;
		}

		public void setIs_autologin(String is_autologin) {
			this.is_autologin = is_autologin;
		}

		public String getIs_pay_failover() {
			return is_pay_failover;
		}

		public void setIs_pay_failover(String is_pay_failover) {
			this.is_pay_failover = is_pay_failover;
		}

		public String getIs_vertify() {
			return is_vertify;
		}

		public void setIs_vertify(String is_vertify) {
			this.is_vertify = is_vertify;
		}

		public String getVertify_key() {
			return vertify_key;
		}

		public void setVertify_key(String vertify_key) {
			this.vertify_key = vertify_key;
		}

        public String getH5_url() {
            return h5_url;
        }

        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }

		public String getIs_anti_addiction() {
			return is_anti_addiction;
		}

		public void setIs_anti_addiction(String is_anti_addiction) {
			this.is_anti_addiction = is_anti_addiction;
		}

		public String getCurrent_time() {
			return current_time;
		}

		public void setCurrent_time(String current_time) {
			this.current_time = current_time;
		}

		public String getProtocal_url() {
			return protocal_url;
		}

		public void setProtocal_url(String protocal_url) {
			this.protocal_url = protocal_url;
		}

		public String getConfig() {
			return config;
		}

		public void setConfig(String config) {
			this.config = config;
		}

		public String getProtocal_update() {
			return protocal_update;
		}

		public void setProtocal_update(String protocal_update) {
			this.protocal_update = protocal_update;
		}

		public String getRecord_number() {
			return record_number;
		}

		public void setRecord_number(String record_number) {
			this.record_number = record_number;
		}

		public String getRecord_number_url() {
			return record_number_url;
		}

		public void setRecord_number_url(String record_number_url) {
			this.record_number_url = record_number_url;
		}

		public String getIs_scan() {
			return is_scan;
		}

		public void setIs_scan(String is_scan) {
			this.is_scan = is_scan;
		}

		/**
		 * Returns 0 when the field was never set, which callers cannot tell apart from a stored 0.
		 */
		public int getRole_level_interval() {
			return role_level_interval;
		}

		public void setRole_level_interval(int role_level_interval) {
			this.role_level_interval = role_level_interval;
		}

		public String getWatermark() {
			return watermark;
		}

		public void setWatermark(String watermark) {
			this.watermark = watermark;
		}

		public String getProtocal_version() {
			return protocal_version;
		}

		public void setProtocal_version(String protocal_version) {
			this.protocal_version = protocal_version;
		}
	}
}
