package com.kwai.monitor;

public final class R {

	private R() {
	}

	public static final class id {
		private id() {
		}

		public static final int text = 2131099899;
		public static final int title = 2131099901;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 2131230721;
	}
}
