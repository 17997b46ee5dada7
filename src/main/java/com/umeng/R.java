package com.umeng;

@SuppressWarnings("all")
public final class R {
	private R() {
	}

	public static final class drawable {

		public static final int umeng_socialize_back_icon = 2131231313;

		public static final int umeng_socialize_btn_bg = 2131231314;

		public static final int umeng_socialize_copy = 2131231315;

		public static final int umeng_socialize_copyurl = 2131231316;

		public static final int umeng_socialize_delete = 2131231317;

		public static final int umeng_socialize_edit_bg = 2131231318;

		public static final int umeng_socialize_menu_default = 2131231320;

		public static final int umeng_socialize_more = 2131231321;

		public static final int umeng_socialize_share_music = 2131231324;

		public static final int umeng_socialize_share_video = 2131231325;

		public static final int umeng_socialize_share_web = 2131231326;

		private drawable() {
		}
	}

	public static final class id {

		public static final int socialize_image_view = 2131297500;

		public static final int socialize_text_view = 2131297501;

		public static final int umeng_del = 2131298202;

		public static final int umeng_image_edge = 2131298203;

		public static final int umeng_share_btn = 2131298204;

		public static final int umeng_share_icon = 2131298205;

		public static final int umeng_socialize_follow = 2131298206;

		public static final int umeng_socialize_follow_check = 2131298207;

		public static final int umeng_socialize_share_bottom_area = 2131298208;

		public static final int umeng_socialize_share_edittext = 2131298209;

		public static final int umeng_socialize_share_titlebar = 2131298210;

		public static final int umeng_socialize_share_word_num = 2131298211;

		public static final int umeng_socialize_titlebar = 2131298212;

		public static final int umeng_title = 2131298213;

		public static final int umeng_web_title = 2131298214;

		public static final int umeng_back = 2131298201;

		public static final int webView = 2131298258;

		public static final int progress_bar_parent = 2131297283;

		public static final int root = 2131297443;

		private id() {
		}
	}

	public static final class layout {

		public static final int socialize_share_menu_item = 2131493398;

		public static final int umeng_socialize_oauth_dialog = 2131493415;

		public static final int umeng_socialize_share = 2131493416;

		private layout() {
		}
	}

	public static final class string {

		public static final int app_name = 2131755049;

		public static final int umeng_socialize_sharetodouban = 2131755174;

		public static final int umeng_socialize_sharetolinkin = 2131755175;

		public static final int umeng_socialize_sharetorenren = 2131755176;

		public static final int umeng_socialize_sharetosina = 2131755177;

		public static final int umeng_socialize_sharetotencent = 2131755178;

		public static final int umeng_socialize_sharetotwitter = 2131755179;

		private string() {
		}
	}

	public static final class style {

		public static final int Theme_UMDefault = 2131821013;

		public static final int umeng_socialize_popup_dialog = 2131821264;

		private style() {
		}
	}
}
