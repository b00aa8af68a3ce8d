package com.bravoria.libloadcontroller;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010025;
        public static final int adSizes = 0x7f010026;
        public static final int adUnitId = 0x7f010027;
        public static final int cardBackgroundColor = 0x7f0100ad;
        public static final int cardCornerRadius = 0x7f0100ae;
        public static final int cardElevation = 0x7f0100af;
        public static final int cardMaxElevation = 0x7f0100b0;
        public static final int cardPreventCornerOverlap = 0x7f0100b2;
        public static final int cardUseCompatPadding = 0x7f0100b1;
        public static final int circleCrop = 0x7f0100ef;
        public static final int com_facebook_auxiliary_view_position = 0x7f010185;
        public static final int com_facebook_confirm_logout = 0x7f010187;
        public static final int com_facebook_foreground_color = 0x7f010181;
        public static final int com_facebook_horizontal_alignment = 0x7f010186;
        public static final int com_facebook_is_cropped = 0x7f01018c;
        public static final int com_facebook_login_text = 0x7f010188;
        public static final int com_facebook_logout_text = 0x7f010189;
        public static final int com_facebook_object_id = 0x7f010182;
        public static final int com_facebook_object_type = 0x7f010183;
        public static final int com_facebook_preset_size = 0x7f01018b;
        public static final int com_facebook_style = 0x7f010184;
        public static final int com_facebook_tooltip_mode = 0x7f01018a;
        public static final int contentPadding = 0x7f0100b3;
        public static final int contentPaddingBottom = 0x7f0100b7;
        public static final int contentPaddingLeft = 0x7f0100b4;
        public static final int contentPaddingRight = 0x7f0100b5;
        public static final int contentPaddingTop = 0x7f0100b6;
        public static final int imageAspectRatio = 0x7f0100ee;
        public static final int imageAspectRatioAdjust = 0x7f0100ed;
        public static final int layoutManager = 0x7f010114;
        public static final int reverseLayout = 0x7f010116;
        public static final int spanCount = 0x7f010115;
        public static final int stackFromEnd = 0x7f010117;
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f0a00d0;
        public static final int cardview_default_elevation = 0x7f0a00d1;
        public static final int cardview_default_radius = 0x7f0a00d2;
        public static final int com_facebook_auth_dialog_corner_radius = 0x7f0a00db;
        public static final int com_facebook_auth_dialog_corner_radius_oversized = 0x7f0a00dc;
        public static final int com_facebook_button_corner_radius = 0x7f0a00dd;
        public static final int com_facebook_likeboxcountview_border_radius = 0x7f0a00df;
        public static final int com_facebook_likeboxcountview_border_width = 0x7f0a00e0;
        public static final int com_facebook_likeboxcountview_caret_height = 0x7f0a00e1;
        public static final int com_facebook_likeboxcountview_caret_width = 0x7f0a00e2;
        public static final int com_facebook_likeboxcountview_text_padding = 0x7f0a00e3;
        public static final int com_facebook_likeboxcountview_text_size = 0x7f0a00e4;
        public static final int com_facebook_likeview_edge_padding = 0x7f0a00e5;
        public static final int com_facebook_likeview_internal_padding = 0x7f0a00e6;
        public static final int com_facebook_likeview_text_size = 0x7f0a00e7;
        public static final int com_facebook_profilepictureview_preset_size_large = 0x7f0a00e8;
        public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f0a00e9;
        public static final int com_facebook_profilepictureview_preset_size_small = 0x7f0a00ea;
        public static final int com_facebook_share_button_compound_drawable_padding = 0x7f0a00eb;
        public static final int com_facebook_share_button_padding_bottom = 0x7f0a00ec;
        public static final int com_facebook_share_button_padding_left = 0x7f0a00ed;
        public static final int com_facebook_share_button_padding_right = 0x7f0a00ee;
        public static final int com_facebook_share_button_padding_top = 0x7f0a00ef;
        public static final int com_facebook_share_button_text_size = 0x7f0a00f0;
        public static final int com_facebook_tooltip_horizontal_padding = 0x7f0a00f1;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0a0129;
    }

    public static final class style {
        public static final int AdRatingbar = 0x7f0b00a2;
        public static final int Base_CardView = 0x7f0b00b1;
        public static final int CardView = 0x7f0b009d;
        public static final int CardView_Dark = 0x7f0b00dc;
        public static final int CardView_Light = 0x7f0b00dd;
        public static final int ContentStyle = 0x7f0b00de;
        public static final int MessengerButton = 0x7f0b00f3;
        public static final int MessengerButtonText = 0x7f0b00fa;
        public static final int MessengerButtonText_Blue = 0x7f0b00fb;
        public static final int MessengerButtonText_Blue_Large = 0x7f0b00fc;
        public static final int MessengerButtonText_Blue_Small = 0x7f0b00fd;
        public static final int MessengerButtonText_White = 0x7f0b00fe;
        public static final int MessengerButtonText_White_Large = 0x7f0b00ff;
        public static final int MessengerButtonText_White_Small = 0x7f0b0100;
        public static final int MessengerButton_Blue = 0x7f0b00f4;
        public static final int MessengerButton_Blue_Large = 0x7f0b00f5;
        public static final int MessengerButton_Blue_Small = 0x7f0b00f6;
        public static final int MessengerButton_White = 0x7f0b00f7;
        public static final int MessengerButton_White_Large = 0x7f0b00f8;
        public static final int MessengerButton_White_Small = 0x7f0b00f9;
        public static final int SubTitleStyle = 0x7f0b0109;
        public static final int Theme_IAPTheme = 0x7f0b015b;
        public static final int TitleStyle = 0x7f0b0163;
        public static final int com_facebook_auth_dialog = 0x7f0b01c2;
        public static final int com_facebook_button = 0x7f0b01c4;
        public static final int com_facebook_button_like = 0x7f0b01c5;
        public static final int com_facebook_button_send = 0x7f0b01c6;
        public static final int com_facebook_button_share = 0x7f0b01c7;
        public static final int com_facebook_loginview_default_style = 0x7f0b01c8;
        public static final int com_facebook_loginview_silver_style = 0x7f0b01c9;
        public static final int tooltip_bubble_text = 0x7f0b01cd;
    }

    public static final class string {
        public static final int app_name = 0x7f09007e;
        public static final int com_facebook_device_auth_instructions = 0x7f090013;
        public static final int com_facebook_image_download_unknown_error = 0x7f090014;
        public static final int com_facebook_internet_permission_error_message = 0x7f090015;
        public static final int com_facebook_internet_permission_error_title = 0x7f090016;
        public static final int com_facebook_like_button_liked = 0x7f090017;
        public static final int com_facebook_like_button_not_liked = 0x7f090018;
        public static final int com_facebook_loading = 0x7f090019;
        public static final int com_facebook_loginview_cancel_action = 0x7f09001a;
        public static final int com_facebook_loginview_log_in_button = 0x7f09001b;
        public static final int com_facebook_loginview_log_in_button_long = 0x7f09001d;
        public static final int com_facebook_loginview_log_out_action = 0x7f09001e;
        public static final int com_facebook_loginview_log_out_button = 0x7f09001f;
        public static final int com_facebook_loginview_logged_in_as = 0x7f090020;
        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f090021;
        public static final int com_facebook_send_button_text = 0x7f090022;
        public static final int com_facebook_share_button_text = 0x7f090023;
        public static final int com_facebook_tooltip_default = 0x7f090028;
        public static final int common_google_play_services_enable_button = 0x7f090029;
        public static final int common_google_play_services_enable_text = 0x7f09002a;
        public static final int common_google_play_services_enable_title = 0x7f09002b;
        public static final int common_google_play_services_install_button = 0x7f09002c;
        public static final int common_google_play_services_install_text_phone = 0x7f09002d;
        public static final int common_google_play_services_install_text_tablet = 0x7f09002e;
        public static final int common_google_play_services_install_title = 0x7f09002f;
        public static final int common_google_play_services_notification_ticker = 0x7f090030;
        public static final int common_google_play_services_unknown_issue = 0x7f090031;
        public static final int common_google_play_services_unsupported_text = 0x7f090032;
        public static final int common_google_play_services_unsupported_title = 0x7f090033;
        public static final int common_google_play_services_update_button = 0x7f090034;
        public static final int common_google_play_services_update_text = 0x7f090035;
        public static final int common_google_play_services_update_title = 0x7f090036;
        public static final int common_google_play_services_updating_text = 0x7f090037;
        public static final int common_google_play_services_updating_title = 0x7f090038;
        public static final int common_open_on_phone = 0x7f09003a;
        public static final int common_signin_button_text = 0x7f09003b;
        public static final int common_signin_button_text_long = 0x7f09003c;
        public static final int messenger_send_button_text = 0x7f090044;
        public static final int accept = 0x7f090054;
        public static final int create_calendar_message = 0x7f0900d5;
        public static final int create_calendar_title = 0x7f0900d6;
        public static final int decline = 0x7f0900f3;
        public static final int store_picture_message = 0x7f0902c4;
        public static final int store_picture_title = 0x7f0902c5;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {0x7f010025, 0x7f010026, 0x7f010027};
        public static final int AdsAttrs_adSize = 0x00000000;
        public static final int AdsAttrs_adSizes = 0x00000001;
        public static final int AdsAttrs_adUnitId = 0x00000002;
        public static final int[] CardView = {0x0101013f, 0x01010140, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6, 0x7f0100b7};
        public static final int CardView_android_minHeight = 0x00000001;
        public static final int CardView_android_minWidth = 0x00000000;
        public static final int CardView_cardBackgroundColor = 0x00000002;
        public static final int CardView_cardCornerRadius = 0x00000003;
        public static final int CardView_cardElevation = 0x00000004;
        public static final int CardView_cardMaxElevation = 0x00000005;
        public static final int CardView_cardPreventCornerOverlap = 0x00000007;
        public static final int CardView_cardUseCompatPadding = 0x00000006;
        public static final int CardView_contentPadding = 0x00000008;
        public static final int CardView_contentPaddingBottom = 0x0000000c;
        public static final int CardView_contentPaddingLeft = 0x00000009;
        public static final int CardView_contentPaddingRight = 0x0000000a;
        public static final int CardView_contentPaddingTop = 0x0000000b;
        public static final int[] LoadingImageView = {0x7f0100ed, 0x7f0100ee, 0x7f0100ef};
        public static final int LoadingImageView_circleCrop = 0x00000002;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000000;
        public static final int[] RecyclerView = {0x010100c4, 0x010100f1, 0x7f010114, 0x7f010115, 0x7f010116, 0x7f010117};
        public static final int RecyclerView_android_orientation = 0x00000000;
        public static final int RecyclerView_layoutManager = 0x00000002;
        public static final int RecyclerView_reverseLayout = 0x00000004;
        public static final int RecyclerView_spanCount = 0x00000003;
        public static final int RecyclerView_stackFromEnd = 0x00000005;
        public static final int[] com_facebook_like_view = {0x7f010181, 0x7f010182, 0x7f010183, 0x7f010184, 0x7f010185, 0x7f010186};
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 0x00000004;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0x00000000;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 0x00000005;
        public static final int com_facebook_like_view_com_facebook_object_id = 0x00000001;
        public static final int com_facebook_like_view_com_facebook_object_type = 0x00000002;
        public static final int com_facebook_like_view_com_facebook_style = 0x00000003;
        public static final int[] com_facebook_login_view = {0x7f010187, 0x7f010188, 0x7f010189, 0x7f01018a};
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0x00000000;
        public static final int com_facebook_login_view_com_facebook_login_text = 0x00000001;
        public static final int com_facebook_login_view_com_facebook_logout_text = 0x00000002;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 0x00000003;
        public static final int[] com_facebook_profile_picture_view = {0x7f01018b, 0x7f01018c};
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 0x00000001;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0x00000000;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0d0006;
    }

    public static final class color {
        public static final int cardview_dark_background = 0x7f0e0046;
        public static final int cardview_light_background = 0x7f0e0047;
        public static final int cardview_shadow_end_color = 0x7f0e0048;
        public static final int cardview_shadow_start_color = 0x7f0e0049;
        public static final int com_facebook_blue = 0x7f0e0050;
        public static final int com_facebook_button_background_color = 0x7f0e0051;
        public static final int com_facebook_button_background_color_disabled = 0x7f0e0052;
        public static final int com_facebook_button_background_color_focused = 0x7f0e0053;
        public static final int com_facebook_button_background_color_focused_disabled = 0x7f0e0054;
        public static final int com_facebook_button_background_color_pressed = 0x7f0e0055;
        public static final int com_facebook_button_background_color_selected = 0x7f0e0056;
        public static final int com_facebook_button_border_color_focused = 0x7f0e0057;
        public static final int com_facebook_button_login_silver_background_color = 0x7f0e0059;
        public static final int com_facebook_button_login_silver_background_color_pressed = 0x7f0e005a;
        public static final int com_facebook_button_send_background_color = 0x7f0e005b;
        public static final int com_facebook_button_send_background_color_pressed = 0x7f0e005c;
        public static final int com_facebook_button_text_color = 0x7f0e0145;
        public static final int com_facebook_device_auth_text = 0x7f0e005d;
        public static final int com_facebook_likeboxcountview_border_color = 0x7f0e005e;
        public static final int com_facebook_likeboxcountview_text_color = 0x7f0e005f;
        public static final int com_facebook_likeview_text_color = 0x7f0e0060;
        public static final int com_facebook_messenger_blue = 0x7f0e0061;
        public static final int com_facebook_send_button_text_color = 0x7f0e0146;
        public static final int com_facebook_share_button_text_color = 0x7f0e0062;
    }

    public static final class layout {
        public static final int activity_native_interstitial_ads = 0x7f04003d;
        public static final int com_facebook_activity_layout = 0x7f04005c;
        public static final int com_facebook_device_auth_dialog_fragment = 0x7f04005d;
        public static final int com_facebook_login_fragment = 0x7f04005e;
        public static final int com_facebook_tooltip_bubble = 0x7f040060;
        public static final int messenger_button_send_blue_large = 0x7f0400aa;
        public static final int messenger_button_send_blue_round = 0x7f0400ab;
        public static final int messenger_button_send_blue_small = 0x7f0400ac;
        public static final int messenger_button_send_white_large = 0x7f0400ad;
        public static final int messenger_button_send_white_round = 0x7f0400ae;
        public static final int messenger_button_send_white_small = 0x7f0400af;
        public static final int mopub_container_view = 0x7f0400b0;
        public static final int native_interstitial_effect_1 = 0x7f0400b1;
        public static final int native_interstitial_effect_2 = 0x7f0400b2;
    }

    public static final class mipmap {
        public static final int native_interstitial_banner = 0x7f030004;
        public static final int native_interstitial_belt_grey = 0x7f030005;
        public static final int native_interstitial_closebutton = 0x7f030006;
        public static final int native_interstitial_foreshadow = 0x7f030007;
        public static final int native_interstitial_installbutton = 0x7f030008;
        public static final int native_interstitial_rectgreenbutton = 0x7f030009;
        public static final int native_interstitial_star_lightened = 0x7f03000a;
        public static final int native_interstitial_star_unlightened = 0x7f03000b;
        public static final int native_interstitial_tri_cut = 0x7f03000c;
    }

    public static final class drawable {
        public static final int adratingbar = 0x7f020055;
        public static final int com_facebook_auth_dialog_background = 0x7f020086;
        public static final int com_facebook_auth_dialog_cancel_background = 0x7f020087;
        public static final int com_facebook_auth_dialog_header_background = 0x7f020088;
        public static final int com_facebook_button_background = 0x7f020089;
        public static final int com_facebook_button_icon = 0x7f02008a;
        public static final int com_facebook_button_icon_blue = 0x7f02008b;
        public static final int com_facebook_button_icon_white = 0x7f02008c;
        public static final int com_facebook_button_like_background = 0x7f02008d;
        public static final int com_facebook_button_like_icon_selected = 0x7f02008e;
        public static final int com_facebook_button_login_silver_background = 0x7f020091;
        public static final int com_facebook_button_send_background = 0x7f020092;
        public static final int com_facebook_button_send_icon_blue = 0x7f020093;
        public static final int com_facebook_button_send_icon_white = 0x7f020094;
        public static final int com_facebook_close = 0x7f020095;
        public static final int com_facebook_profile_picture_blank_portrait = 0x7f020097;
        public static final int com_facebook_profile_picture_blank_square = 0x7f020098;
        public static final int com_facebook_send_button_icon = 0x7f020099;
        public static final int com_facebook_tooltip_black_background = 0x7f02009a;
        public static final int com_facebook_tooltip_black_bottomnub = 0x7f02009b;
        public static final int com_facebook_tooltip_black_topnub = 0x7f02009c;
        public static final int com_facebook_tooltip_black_xout = 0x7f02009d;
        public static final int com_facebook_tooltip_blue_background = 0x7f02009e;
        public static final int com_facebook_tooltip_blue_bottomnub = 0x7f02009f;
        public static final int com_facebook_tooltip_blue_topnub = 0x7f0200a0;
        public static final int com_facebook_tooltip_blue_xout = 0x7f0200a1;
        public static final int common_full_open_on_phone = 0x7f0200a2;
        public static final int common_ic_googleplayservices = 0x7f0200b7;
        public static final int messenger_bubble_large_blue = 0x7f020156;
        public static final int messenger_bubble_large_white = 0x7f020157;
        public static final int messenger_bubble_small_blue = 0x7f020158;
        public static final int messenger_bubble_small_white = 0x7f020159;
        public static final int messenger_button_blue_bg_round = 0x7f02015a;
        public static final int messenger_button_blue_bg_selector = 0x7f02015b;
        public static final int messenger_button_send_round_shadow = 0x7f02015c;
        public static final int messenger_button_white_bg_round = 0x7f02015d;
        public static final int messenger_button_white_bg_selector = 0x7f02015e;
    }

    public static final class id {
        public static final int action = 0x7f1103ab;
        public static final int action_text = 0x7f1103ae;
        public static final int adjust_height = 0x7f11003e;
        public static final int adjust_width = 0x7f11003f;
        public static final int automatic = 0x7f110058;
        public static final int banner = 0x7f1103ac;
        public static final int bottom = 0x7f11002a;
        public static final int box_count = 0x7f110055;
        public static final int button = 0x7f110056;
        public static final int cancel_button = 0x7f11029b;
        public static final int center = 0x7f11002b;
        public static final int choice = 0x7f1103a5;
        public static final int close_btn = 0x7f1103a6;
        public static final int com_facebook_body_frame = 0x7f11029f;
        public static final int com_facebook_button_xout = 0x7f1102a1;
        public static final int com_facebook_device_auth_instructions = 0x7f11029a;
        public static final int com_facebook_fragment_container = 0x7f110298;
        public static final int com_facebook_login_activity_progress_bar = 0x7f11029c;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f1102a3;
        public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f1102a2;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f1102a0;
        public static final int confirmation_code = 0x7f110299;
        public static final int content = 0x7f1103aa;
        public static final int display_always = 0x7f110059;
        public static final int icon = 0x7f110065;
        public static final int imageView = 0x7f1103ad;
        public static final int imageView2 = 0x7f1103af;
        public static final int inline = 0x7f110057;
        public static final int item_touch_helper_previous_elevation = 0x7f110006;
        public static final int large = 0x7f11005b;
        public static final int left = 0x7f110030;
        public static final int messenger_send_button = 0x7f1103a2;
        public static final int never_display = 0x7f11005a;
        public static final int none = 0x7f110018;
        public static final int normal = 0x7f110014;
        public static final int open_graph = 0x7f110052;
        public static final int page = 0x7f110053;
        public static final int primary_view = 0x7f1103a4;
        public static final int privacy_infomation_icon_image = 0x7f1103a3;
        public static final int progress_bar = 0x7f1101cb;
        public static final int rating = 0x7f1103a8;
        public static final int relativeLayout = 0x7f1103a7;
        public static final int relativeLayout3 = 0x7f1103b0;
        public static final int root_view = 0x7f1101a6;
        public static final int right = 0x7f110031;
        public static final int small = 0x7f11005c;
        public static final int standard = 0x7f110048;
        public static final int subtitle = 0x7f1103a9;
        public static final int title = 0x7f110066;
        public static final int top = 0x7f110033;
        public static final int unknown = 0x7f110054;
    }
}
