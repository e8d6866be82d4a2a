package com.ss.android.applog;

/**
 * 应用的资源文件索引
 */
public final class R {

	private R() {

	}

	/**
	 * string相关资源
	 */
	public static final class string {
		public static final int app_name = 0x7f0b001f;
		public static final int hours_ago=0x7f0b0044;
		public static final int just_now=0x7f0b0045;
		public static final int minutes_ago=0x7f0b0047;



		private string() {

		}

	}
}
