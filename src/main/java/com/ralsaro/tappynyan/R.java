package com.ralsaro.tappynyan;

public final class R {
	private R() {}

	public static final class drawable {
		private drawable() {}

		public static int ic_launcher = 2131165300;
		public static int ic_notification_grey = 2131165301;
	}

	public static final class raw {
		private raw() {}

		public static int notification = 2131492865;
	}

	public static final class string {
		private string() {}

		public static int app_id = 2131558428;

			public static int app_name = 2131558429;

			public static int text_button_cancel = 2131558479;

			public static int text_button_cancel_verify = 2131558480;

			public static int text_button_pause = 2131558481;

			public static int text_button_resume = 2131558482;

			public static int text_button_resume_cellular = 2131558483;

			public static int text_button_wifi_settings = 2131558484;

			public static int text_paused_cellular = 2131558485;

			public static int text_paused_cellular_2 = 2131558486;

			public static int text_validation_complete = 2131558487;

			public static int text_validation_failed = 2131558488;

			public static int text_verifying_download = 2131558489;
	}

	public static final class xml {
		private xml() {}

		public static int global_tracker = 2131755008;
	}
}
