package com.bravoria.adadapter;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772005;
        public static final int adSizes = 2130772006;
        public static final int adUnitId = 2130772007;
        public static final int cardBackgroundColor = 2130772141;
        public static final int cardCornerRadius = 2130772142;
        public static final int cardElevation = 2130772143;
        public static final int cardMaxElevation = 2130772144;
        public static final int cardPreventCornerOverlap = 2130772146;
        public static final int cardUseCompatPadding = 2130772145;
        public static final int circleCrop = 2130772207;
        public static final int com_facebook_auxiliary_view_position = 2130772357;
        public static final int com_facebook_confirm_logout = 2130772359;
        public static final int com_facebook_foreground_color = 2130772353;
        public static final int com_facebook_horizontal_alignment = 2130772358;
        public static final int com_facebook_is_cropped = 2130772364;
        public static final int com_facebook_login_text = 2130772360;
        public static final int com_facebook_logout_text = 2130772361;
        public static final int com_facebook_object_id = 2130772354;
        public static final int com_facebook_object_type = 2130772355;
        public static final int com_facebook_preset_size = 2130772363;
        public static final int com_facebook_style = 2130772356;
        public static final int com_facebook_tooltip_mode = 2130772362;
        public static final int contentPadding = 2130772147;
        public static final int contentPaddingBottom = 2130772151;
        public static final int contentPaddingLeft = 2130772148;
        public static final int contentPaddingRight = 2130772149;
        public static final int contentPaddingTop = 2130772150;
        public static final int imageAspectRatio = 2130772206;
        public static final int imageAspectRatioAdjust = 2130772205;
        public static final int layoutManager = 2130772244;
        public static final int reverseLayout = 2130772246;
        public static final int spanCount = 2130772245;
        public static final int stackFromEnd = 2130772247;
    }

    public static final class color {
        public static final int cardview_dark_background = 2131624006;
        public static final int cardview_light_background = 2131624007;
        public static final int cardview_shadow_end_color = 2131624008;
        public static final int cardview_shadow_start_color = 2131624009;
        public static final int com_facebook_blue = 2131624016;
        public static final int com_facebook_button_background_color = 2131624017;
        public static final int com_facebook_button_background_color_disabled = 2131624018;
        public static final int com_facebook_button_background_color_focused = 2131624019;
        public static final int com_facebook_button_background_color_focused_disabled = 2131624020;
        public static final int com_facebook_button_background_color_pressed = 2131624021;
        public static final int com_facebook_button_background_color_selected = 2131624022;
        public static final int com_facebook_button_border_color_focused = 2131624023;
        public static final int com_facebook_button_login_silver_background_color = 2131624025;
        public static final int com_facebook_button_login_silver_background_color_pressed =
                2131624026;
        public static final int com_facebook_button_send_background_color = 2131624027;
        public static final int com_facebook_button_send_background_color_pressed = 2131624028;
        public static final int com_facebook_device_auth_text = 2131624029;
        public static final int com_facebook_likeboxcountview_border_color = 2131624030;
        public static final int com_facebook_likeboxcountview_text_color = 2131624031;
        public static final int com_facebook_likeview_text_color = 2131624032;
        public static final int com_facebook_messenger_blue = 2131624033;
        public static final int com_facebook_send_button_text_color = 2131624262;
        public static final int com_facebook_share_button_text_color = 2131624034;
        public static final int com_facebook_button_text_color = 2131624261;
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131362000;
        public static final int cardview_default_elevation = 2131362001;
        public static final int cardview_default_radius = 2131362002;
        public static final int com_facebook_auth_dialog_corner_radius = 2131362011;
        public static final int com_facebook_auth_dialog_corner_radius_oversized = 2131362012;
        public static final int com_facebook_button_corner_radius = 2131362013;
        public static final int com_facebook_likeboxcountview_border_radius = 2131362015;
        public static final int com_facebook_likeboxcountview_border_width = 2131362016;
        public static final int com_facebook_likeboxcountview_caret_height = 2131362017;
        public static final int com_facebook_likeboxcountview_caret_width = 2131362018;
        public static final int com_facebook_likeboxcountview_text_padding = 2131362019;
        public static final int com_facebook_likeboxcountview_text_size = 2131362020;
        public static final int com_facebook_likeview_edge_padding = 2131362021;
        public static final int com_facebook_likeview_internal_padding = 2131362022;
        public static final int com_facebook_likeview_text_size = 2131362023;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131362024;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131362025;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131362026;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131362027;
        public static final int com_facebook_share_button_padding_bottom = 2131362028;
        public static final int com_facebook_share_button_padding_left = 2131362029;
        public static final int com_facebook_share_button_padding_right = 2131362030;
        public static final int com_facebook_share_button_padding_top = 2131362031;
        public static final int com_facebook_share_button_text_size = 2131362032;
        public static final int com_facebook_tooltip_horizontal_padding = 2131362033;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131362089;
    }

    public static final class drawable {
        public static final int adratingbar = 2130837589;
        public static final int com_facebook_auth_dialog_background = 2130837638;
        public static final int com_facebook_auth_dialog_cancel_background = 2130837639;
        public static final int com_facebook_auth_dialog_header_background = 2130837640;
        public static final int com_facebook_button_background = 2130837641;
        public static final int com_facebook_button_icon = 2130837642;
        public static final int com_facebook_button_icon_blue = 2130837643;
        public static final int com_facebook_button_icon_white = 2130837644;
        public static final int com_facebook_button_like_background = 2130837645;
        public static final int com_facebook_button_like_icon_selected = 2130837646;
        public static final int com_facebook_button_login_silver_background = 2130837649;
        public static final int com_facebook_button_send_background = 2130837650;
        public static final int com_facebook_button_send_icon_blue = 2130837651;
        public static final int com_facebook_button_send_icon_white = 2130837652;
        public static final int com_facebook_close = 2130837653;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837655;
        public static final int com_facebook_profile_picture_blank_square = 2130837656;
        public static final int com_facebook_send_button_icon = 2130837657;
        public static final int com_facebook_tooltip_black_background = 2130837658;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837659;
        public static final int com_facebook_tooltip_black_topnub = 2130837660;
        public static final int com_facebook_tooltip_black_xout = 2130837661;
        public static final int com_facebook_tooltip_blue_background = 2130837662;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837663;
        public static final int com_facebook_tooltip_blue_topnub = 2130837664;
        public static final int com_facebook_tooltip_blue_xout = 2130837665;
        public static final int common_full_open_on_phone = 2130837666;
        public static final int common_ic_googleplayservices = 2130837687;
        public static final int messenger_bubble_large_blue = 2130837846;
        public static final int messenger_bubble_large_white = 2130837847;
        public static final int messenger_bubble_small_blue = 2130837848;
        public static final int messenger_bubble_small_white = 2130837849;
        public static final int messenger_button_blue_bg_round = 2130837850;
        public static final int messenger_button_blue_bg_selector = 2130837851;
        public static final int messenger_button_send_round_shadow = 2130837852;
        public static final int messenger_button_white_bg_round = 2130837853;
        public static final int messenger_button_white_bg_selector = 2130837854;
    }

    public static final class id {
        public static final int action = 2131821483;
        public static final int action_text = 2131821486;
        public static final int adjust_height = 2131820606;
        public static final int adjust_width = 2131820607;
        public static final int automatic = 2131820632;
        public static final int banner = 2131821484;
        public static final int bottom = 2131820586;
        public static final int box_count = 2131820629;
        public static final int button = 2131820630;
        public static final int cancel_button = 2131821211;
        public static final int center = 2131820587;
        public static final int choice = 2131821477;
        public static final int close_btn = 2131821478;
        public static final int com_facebook_body_frame = 2131821215;
        public static final int com_facebook_button_xout = 2131821217;
        public static final int com_facebook_device_auth_instructions = 2131821210;
        public static final int com_facebook_fragment_container = 2131821208;
        public static final int com_facebook_login_activity_progress_bar = 2131821212;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131821219;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131821218;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131821216;
        public static final int confirmation_code = 2131821209;
        public static final int content = 2131821482;
        public static final int display_always = 2131820633;
        public static final int icon = 2131820645;
        public static final int imageView = 2131821485;
        public static final int imageView2 = 2131821487;
        public static final int inline = 2131820631;
        public static final int item_touch_helper_previous_elevation = 2131820550;
        public static final int large = 2131820635;
        public static final int left = 2131820592;
        public static final int messenger_send_button = 2131821474;
        public static final int never_display = 2131820634;
        public static final int none = 2131820568;
        public static final int normal = 2131820564;
        public static final int open_graph = 2131820626;
        public static final int page = 2131820627;
        public static final int primary_view = 2131821476;
        public static final int privacy_infomation_icon_image = 2131821475;
        public static final int progress_bar = 2131821003;
        public static final int rating = 2131821480;
        public static final int relativeLayout = 2131821479;
        public static final int relativeLayout3 = 2131821488;
        public static final int right = 2131820593;
        public static final int root_view = 2131820966;
        public static final int small = 2131820636;
        public static final int standard = 2131820616;
        public static final int subtitle = 2131821481;
        public static final int title = 2131820646;
        public static final int top = 2131820595;
        public static final int unknown = 2131820628;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558406;
    }

    public static final class layout {
        public static final int activity_native_interstitial_ads = 2130968637;
        public static final int com_facebook_activity_layout = 2130968668;
        public static final int com_facebook_device_auth_dialog_fragment = 2130968669;
        public static final int com_facebook_login_fragment = 2130968670;
        public static final int com_facebook_tooltip_bubble = 2130968672;
        public static final int messenger_button_send_blue_large = 2130968746;
        public static final int messenger_button_send_blue_round = 2130968747;
        public static final int messenger_button_send_blue_small = 2130968748;
        public static final int messenger_button_send_white_large = 2130968749;
        public static final int messenger_button_send_white_round = 2130968750;
        public static final int messenger_button_send_white_small = 2130968751;
        public static final int mopub_container_view = 2130968752;
        public static final int native_interstitial_effect_1 = 2130968753;
        public static final int native_interstitial_effect_2 = 2130968754;
    }

    public static final class mipmap {
        public static final int native_interstitial_banner = 2130903044;
        public static final int native_interstitial_belt_grey = 2130903045;
        public static final int native_interstitial_closebutton = 2130903046;
        public static final int native_interstitial_foreshadow = 2130903047;
        public static final int native_interstitial_installbutton = 2130903048;
        public static final int native_interstitial_rectgreenbutton = 2130903049;
        public static final int native_interstitial_star_lightened = 2130903050;
        public static final int native_interstitial_star_unlightened = 2130903051;
        public static final int native_interstitial_tri_cut = 2130903052;
    }

    public static final class string {
        public static final int accept = 2131296340;
        public static final int app_name = 2131296382;
        public static final int com_facebook_device_auth_instructions = 2131296275;
        public static final int com_facebook_image_download_unknown_error = 2131296276;
        public static final int com_facebook_internet_permission_error_message = 2131296277;
        public static final int com_facebook_internet_permission_error_title = 2131296278;
        public static final int com_facebook_like_button_liked = 2131296279;
        public static final int com_facebook_like_button_not_liked = 2131296280;
        public static final int com_facebook_loading = 2131296281;
        public static final int com_facebook_loginview_cancel_action = 2131296282;
        public static final int com_facebook_loginview_log_in_button = 2131296283;
        public static final int com_facebook_loginview_log_in_button_long = 2131296285;
        public static final int com_facebook_loginview_log_out_action = 2131296286;
        public static final int com_facebook_loginview_log_out_button = 2131296287;
        public static final int com_facebook_loginview_logged_in_as = 2131296288;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131296289;
        public static final int com_facebook_send_button_text = 2131296290;
        public static final int com_facebook_share_button_text = 2131296291;
        public static final int com_facebook_tooltip_default = 2131296296;
        public static final int common_google_play_services_enable_button = 2131296297;
        public static final int common_google_play_services_enable_text = 2131296298;
        public static final int common_google_play_services_enable_title = 2131296299;
        public static final int common_google_play_services_install_button = 2131296300;
        public static final int common_google_play_services_install_text_phone = 2131296301;
        public static final int common_google_play_services_install_text_tablet = 2131296302;
        public static final int common_google_play_services_install_title = 2131296303;
        public static final int common_google_play_services_notification_ticker = 2131296304;
        public static final int common_google_play_services_unknown_issue = 2131296305;
        public static final int common_google_play_services_unsupported_text = 2131296306;
        public static final int common_google_play_services_unsupported_title = 2131296307;
        public static final int common_google_play_services_update_button = 2131296308;
        public static final int common_google_play_services_update_text = 2131296309;
        public static final int common_google_play_services_update_title = 2131296310;
        public static final int common_google_play_services_updating_text = 2131296311;
        public static final int common_google_play_services_updating_title = 2131296312;
        public static final int common_open_on_phone = 2131296314;
        public static final int common_signin_button_text = 2131296315;
        public static final int common_signin_button_text_long = 2131296316;
        public static final int create_calendar_message = 2131296469;
        public static final int create_calendar_title = 2131296470;
        public static final int decline = 2131296499;
        public static final int messenger_send_button_text = 2131296324;
        public static final int store_picture_message = 2131296964;
        public static final int store_picture_title = 2131296965;
    }

    public static final class style {
        public static final int AdRatingbar = 2131427490;
        public static final int Base_CardView = 2131427505;
        public static final int CardView = 2131427485;
        public static final int CardView_Dark = 2131427548;
        public static final int CardView_Light = 2131427549;
        public static final int ContentStyle = 2131427550;
        public static final int MessengerButton = 2131427571;
        public static final int MessengerButtonText = 2131427578;
        public static final int MessengerButtonText_Blue = 2131427579;
        public static final int MessengerButtonText_Blue_Large = 2131427580;
        public static final int MessengerButtonText_Blue_Small = 2131427581;
        public static final int MessengerButtonText_White = 2131427582;
        public static final int MessengerButtonText_White_Large = 2131427583;
        public static final int MessengerButtonText_White_Small = 2131427584;
        public static final int MessengerButton_Blue = 2131427572;
        public static final int MessengerButton_Blue_Large = 2131427573;
        public static final int MessengerButton_Blue_Small = 2131427574;
        public static final int MessengerButton_White = 2131427575;
        public static final int MessengerButton_White_Large = 2131427576;
        public static final int MessengerButton_White_Small = 2131427577;
        public static final int SubTitleStyle = 2131427593;
        public static final int Theme_IAPTheme = 2131427675;
        public static final int TitleStyle = 2131427683;
        public static final int com_facebook_auth_dialog = 2131427778;
        public static final int com_facebook_button = 2131427780;
        public static final int com_facebook_button_like = 2131427781;
        public static final int com_facebook_button_send = 2131427782;
        public static final int com_facebook_button_share = 2131427783;
        public static final int com_facebook_loginview_default_style = 2131427784;
        public static final int com_facebook_loginview_silver_style = 2131427785;
        public static final int tooltip_bubble_text = 2131427789;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{
                R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] CardView = new int[]{android.R.attr.minWidth,
                android.R.attr.minHeight, R.attr.cardBackgroundColor, R.attr.cardCornerRadius,
                R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardUseCompatPadding,
                R.attr.cardPreventCornerOverlap, R.attr.contentPadding, R.attr.contentPaddingLeft,
                R.attr.contentPaddingRight, R.attr.contentPaddingTop,
                R.attr.contentPaddingBottom};
        public static final int[] LoadingImageView = new int[]{
                R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] RecyclerView = new int[]{
                android.R.attr.orientation, 16842993,
                R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout,
                R.attr.stackFromEnd};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 7;
        public static final int CardView_cardUseCompatPadding = 6;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 12;
        public static final int CardView_contentPaddingLeft = 9;
        public static final int CardView_contentPaddingRight = 10;
        public static final int CardView_contentPaddingTop = 11;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] com_facebook_like_view = new int[]{
                R.attr.com_facebook_foreground_color, R.attr.com_facebook_object_id,
                R.attr.com_facebook_object_type, R.attr.com_facebook_style,
                R.attr.com_facebook_auxiliary_view_position,
                R.attr.com_facebook_horizontal_alignment};
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = new int[]{R.attr.com_facebook_confirm_logout,
                R.attr.com_facebook_login_text, R.attr.com_facebook_logout_text,
                R.attr.com_facebook_tooltip_mode};
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = new int[]{
                R.attr.com_facebook_preset_size, R.attr.com_facebook_is_cropped};
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    }
}
