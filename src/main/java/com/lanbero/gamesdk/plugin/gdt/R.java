package com.lanbero.gamesdk.plugin.gdt;

public final class R {
	private R() {
	}

	public static final class string {
		public static final int app_name = 2131427359;

		private string() {
		}
	}

	public static final class xml {
		public static final int gdt_file_path = 2131623937;
		private xml(){}
	}
}
