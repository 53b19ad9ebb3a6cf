package com.fm.permissioncheck;

public final class R {
	private R() {
	}

	public static final class color {
		public static final int colorAccent = 2131034156;
		public static final int colorPrimary = 2131034157;
		public static final int colorPrimaryDark = 2131034158;
		public static final int spec_color = 2131034244;

		private color() {
		}
	}

	public static final class drawable {
		public static final int btn_bg = 2131165277;
		public static final int gradient = 2131165312;
		public static final int icon_back_w = 2131165316;
		public static final int icon_phone = 2131165318;
		public static final int icon_pos = 2131165319;
		public static final int icon_storage = 2131165320;
		public static final int net_error = 2131165324;
		public static final int top_bg = 2131165340;

		private drawable() {
		}
	}

	public static final class id {
		public static final int back = 2131230753;
		public static final int bottom = 2131230756;
		public static final int close = 2131230767;
		public static final int end = 2131230786;
		public static final int icon = 2131230803;
		public static final int left = 2131230818;
		public static final int load_error = 2131230825;
		public static final int pass = 2131230852;
		public static final int protocol = 2131230858;
		public static final int right = 2131230860;
		public static final int root = 2131230863;
		public static final int start = 2131230900;
		public static final int title = 2131230919;
		public static final int top = 2131230923;

		private id() {
		}
	}

	public static final class layout {
		public static final int activity_aar_pc = 2131427356;
		public static final int activity_aar_pc_h = 2131427357;
		public static final int activity_aar_pd = 2131427358;

		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 2131558458;

		private string() {
		}
	}

}
