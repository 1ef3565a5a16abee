package com.talrobex.framework;

public final class R {
	public static final class styleable {
		public static final int[] CircularImageView = { 0x7f0300c0, 0x7f0301c1 };
		public static final int CircularImageView_fillColor = 0;
		public static final int CircularImageView_radius = 1;
	};

	public static final class attr {
		public static final int fillColor = 0x7f0300c0;
		public static final int radius = 0x7f0301c1;
	};

	public static final class style {
		public static final int AppBaseTheme = 0x7f100006;
		public static final int AppTheme = 0x7f100007;
	};

	public static final class string {
		public static final int copy_text = 0x7f0f00ae;

		public static final int day_format = 0x7f0f00cf;

		public static final int full_time_format = 0x7f0f0137;

		public static final int hour_format = 0x7f0f014e;

		public static final int minute_format = 0x7f0f01eb;

		public static final int seconds_format = 0x7f0f0289;
	};
}
