package com.netease.ntunisdk.modules.permission;

public final class R {
	private R() {}

	public static final class string {
		private string() {}

		/** 取消权限授权按钮文字 */
		public static final int netease_permissionkit_sdk__cancel = 0x7f0c004b;
		/** 继续授权按钮文字 */
		public static final int netease_permissionkit_sdk__continue = 0x7f0c004c;
		/** 去设置按钮文字 */
		public static final int netease_permissionkit_sdk__goto_settings = 0x7f0c004d;
		/** 去设置授权提示 */
		public static final int netease_permissionkit_sdk__goto_settings_tip = 0x7f0c004e;
		/** 系统权限被拒绝时候的提示 */
		public static final int netease_permissionkit_sdk__refuse_tip = 0x7f0c004f;
	}

	public static final class layout {
		private layout() {}

		public static final int netease_permissionkit_sdk__dialog_ui = 0x7f0b003a;
		public static final int netease_permissionkit_sdk__toast_layout = 0x7f0b003b;
	}

	public static final class id {
		private id() {}

		public static final int netease_permissionkit_sdk__content =
				0x7f0900fe;
		public static final int netease_permissionkit_sdk__dialog_ui_btn_negative =
				0x7f0900ff;
		public static final int netease_permissionkit_sdk__dialog_ui_btn_positive =
				0x7f090100;
		public static final int dialog_ui_btn_2 = 0x7f0900fd;
		public static final int netease_permissionkit_sdk__dialog_ui_button_bg =
				0x7f090101;
		public static final int netease_permissionkit_sdk__dialog_ui_button_rl =
				0x7f090102;
		public static final int netease_permissionkit_sdk__dialog_ui_cb =
				0x7f090103;
		public static final int netease_permissionkit_sdk__dialog_ui_cb_tv =
				0x7f090104;
		public static final int netease_permissionkit_sdk__dialog_ui_rl =
				0x7f090105;
		public static final int netease_permissionkit_sdk__dialog_ui_rootview =
				0x7f090106;
		public static final int netease_permissionkit_sdk__divide_line = 0x7f090107;
		public static final int netease_permissionkit_sdk__toast_content =
				0x7f090108;
		public static final int permission_02_selector =
				0x7f090109;
		public static final int permission_btn_01_pressed =
				0x7f09010a;
		public static final int permission_btn_02_normal =
				0x7f09010b;
		public static final int permission_btn_02_pressed =
				0x7f09010c;
	}

	public static final class drawable {
		private drawable() {}

		public static final int netease_permissionkit_sdk__dialog_ui_left_btn =
				0x7f08009b;
		public static final int netease_permissionkit_sdk__dialog_ui_right_btn =
				0x7f08009c;
		public static final int netease_permissionkit_sdk__permission_btn_01_normal =
				0x7f08009d;
		public static final int netease_permissionkit_sdk__permission_btn_01_pressed =
				0x7f08009e;
		public static final int netease_permissionkit_sdk__permission_btn_02_normal =
				0x7f08009f;
		public static final int netease_permissionkit_sdk__permission_btn_02_pressed =
				0x7f0800a0;
		public static final int netease_permissionkit_sdk__permission_line =
				0x7f0800a1;
		public static final int netease_permissionkit_sdk__permission_popup_bg =
				0x7f0800a3;
		public static final int netease_permissionkit_sdk__toast_background =
				0x7f0800a2;
	}

	public static final class dimen {
		private dimen() {}

		public static final int netease_permissionkit_sdk__height_15 = 0x7f07008a;
		public static final int netease_permissionkit_sdk__height_35 = 0x7f07008b;
		public static final int netease_permissionkit_sdk__margin_15 = 0x7f07008c;
		public static final int netease_permissionkit_sdk__margin_20 = 0x7f07008d;
		public static final int netease_permissionkit_sdk__margin_minus_2 =
				0x7f07008e;
		public static final int netease_permissionkit_sdk__margin_minus_7 =
				0x7f07008f;
		public static final int netease_permissionkit_sdk__padding_5 = 0x7f070090;
		public static final int netease_permissionkit_sdk__text_12 = 0x7f070091;
		public static final int netease_permissionkit_sdk__text_15 = 0x7f070092;
		public static final int netease_permissionkit_sdk__width_1 = 0x7f070093;
		public static final int netease_permissionkit_sdk__width_280 = 0x7f070094;
	}

	public static final class color {
		private color() {}

		public static final int netease_permissionkit_sdk__pe_1 = 0x7f060066;
		public static final int netease_permissionkit_sdk__pe_2 = 0x7f060067;
		public static final int netease_permissionkit_sdk__pe_3 = 0x7f060068;
		public static final int netease_permissionkit_sdk__pe_5 = 0x7f060069;
	}
}
