package com.velvevo.smoothdrawer;

public final class R {
	private R() {}

	public static final class drawable {
		public static final int  acr_medium_dot = 2131165270;
		public static final int acr_small_dot = 2131165271;
		public static final int brush36x36v3 = 2131165289;
		public static final int brush_bg_100_2 = 2131165290;
		public static final int finger_brush = 2131165485;
		public static final int highlight2 = 2131165496;

		private drawable() {}
	}
	
	public static final class integer {
		public static final int ball_pen_width = 2131361794;

		private integer() {}
	}
}
