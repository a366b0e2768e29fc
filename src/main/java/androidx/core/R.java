package androidx.core;

public final class R {

    public static final class layout {

        public static final int notification_action = 2131558567;
        public static final int notification_action_tombstone = 2131558568;
        public static final int notification_template_custom_big = 2131558575;
        public static final int notification_template_icon_group = 2131558576;
        public static final int notification_template_part_chronometer = 2131558580;
        public static final int notification_template_part_time = 2131558581;
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131427348;
    }

    public static final class id {

        public static final int action_container = 2131361820;
        public static final int action_divider = 2131361822;
        public static final int action_image = 2131361825;
        public static final int action_text = 2131361833;
        public static final int actions = 2131361834;
        public static final int async = 2131361872;
        public static final int blocking = 2131361886;
        public static final int chronometer = 2131361929;
        public static final int forever = 2131362107;
        public static final int icon = 2131362128;
        public static final int icon_group = 2131362129;
        public static final int info = 2131362146;
        public static final int italic = 2131362153;
        public static final int line1 = 2131362165;
        public static final int line3 = 2131362166;
        public static final int normal = 2131362254;
        public static final int notification_background = 2131362255;
        public static final int notification_main_column = 2131362262;
        public static final int notification_main_column_container = 2131362263;
        public static final int right_icon = 2131362365;
        public static final int right_side = 2131362366;
        public static final int tag_transition_group = 2131362553;
        public static final int tag_unhandled_key_event_manager = 2131362554;
        public static final int tag_unhandled_key_listeners = 2131362555;
        public static final int text = 2131362556;
        public static final int text2 = 2131362557;
        public static final int time = 2131362623;
        public static final int title = 2131362636;
    }

    public static final class drawable {

        public static final int notification_action_background = 2131231240;
        public static final int notification_bg = 2131231241;
        public static final int notification_bg_low = 2131231242;
        public static final int notification_bg_low_normal = 2131231243;
        public static final int notification_bg_low_pressed = 2131231244;
        public static final int notification_bg_normal = 2131231245;
        public static final int notification_bg_normal_pressed = 2131231246;
        public static final int notification_icon_background = 2131231247;
        public static final int notification_template_icon_bg = 2131231248;
        public static final int notification_template_icon_low_bg = 2131231249;
        public static final int notification_tile_bg = 2131231250;
        public static final int notify_panel_notification_icon_bg = 2131231251;
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131165262;
        public static final int compat_button_inset_vertical_material = 2131165263;
        public static final int compat_button_padding_horizontal_material = 2131165264;
        public static final int compat_button_padding_vertical_material = 2131165265;
        public static final int compat_control_corner_material = 2131165266;
        public static final int compat_notification_large_icon_max_height = 2131165267;
        public static final int compat_notification_large_icon_max_width = 2131165268;
        public static final int notification_action_icon_size = 2131165482;
        public static final int notification_action_text_size = 2131165483;
        public static final int notification_big_circle_margin = 2131165484;
        public static final int notification_content_margin_start = 2131165485;
        public static final int notification_large_icon_height = 2131165486;
        public static final int notification_large_icon_width = 2131165487;
        public static final int notification_main_column_padding_top = 2131165488;
        public static final int notification_media_narrow_margin = 2131165489;
        public static final int notification_right_icon_size = 2131165490;
        public static final int notification_right_side_padding_top = 2131165491;
        public static final int notification_small_icon_background_padding = 2131165492;
        public static final int notification_small_icon_size_as_large = 2131165493;
        public static final int notification_subtext_size = 2131165494;
        public static final int notification_top_pad = 2131165495;
        public static final int notification_top_pad_large_text = 2131165496;
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131099869;
        public static final int notification_icon_bg_color = 2131099870;
        public static final int ripple_material_light = 2131099885;
        public static final int secondary_text_default_material_light = 2131099894;
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131821239;
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131886387;
        public static final int TextAppearance_Compat_Notification_Info = 2131886388;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886390;
        public static final int TextAppearance_Compat_Notification_Time = 2131886393;
        public static final int TextAppearance_Compat_Notification_Title = 2131886395;
        public static final int Widget_Compat_NotificationActionContainer = 2131886568;
        public static final int Widget_Compat_NotificationActionText = 2131886569;
    }

    public static final class styleable {

        public static final int[] ColorStateListItem = { 16843173, 16843551, 2130968617 };
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = { 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968818, 2130968826, 2130968827, 2130968828, 2130969110 };
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        public static final int[] GradientColorItem = { 16843173, 16844052 };
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
    }

    public static final class attr {

        public static final int alpha = 2130968617;
        public static final int font = 2130968818;
        public static final int fontProviderAuthority = 2130968820;
        public static final int fontProviderCerts = 2130968821;
        public static final int fontProviderFetchStrategy = 2130968822;
        public static final int fontProviderFetchTimeout = 2130968823;
        public static final int fontProviderPackage = 2130968824;
        public static final int fontProviderQuery = 2130968825;
        public static final int fontStyle = 2130968826;
        public static final int fontVariationSettings = 2130968827;
        public static final int fontWeight = 2130968828;
        public static final int ttcIndex = 2130969110;
    }
}
