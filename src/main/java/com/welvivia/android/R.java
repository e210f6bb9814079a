package com.welvivia.android;

public final class R {

    public static final class attr {
        public static final int actionSheetBackground = 2130771969;
        public static final int actionSheetPadding = 2130771977;
        public static final int actionSheetStyle = 2130771968;
        public static final int actionSheetTextSize = 2130771980;
        public static final int cancelButtonBackground = 2130771970;
        public static final int cancelButtonMarginTop = 2130771979;
        public static final int cancelButtonTextColor = 2130771975;
        public static final int otherButtonBottomBackground = 2130771973;
        public static final int otherButtonMiddleBackground = 2130771972;
        public static final int otherButtonSingleBackground = 2130771974;
        public static final int otherButtonSpacing = 2130771978;
        public static final int otherButtonTextColor = 2130771976;
        public static final int otherButtonTopBackground = 2130771971;
        public static final int state_current_month = 2130771982;
        public static final int state_range_first = 2130771984;
        public static final int state_range_last = 2130771986;
        public static final int state_range_middle = 2130771985;
        public static final int state_selectable = 2130771981;
        public static final int state_today = 2130771983;
    }

    public static final class color {
        public static final int black = 2131165200;
        public static final int blue = 2131165185;
        public static final int blue_press = 2131165198;
        public static final int blur_bg = 2131165189;
        public static final int brown = 2131165195;
        public static final int color_back = 2131165230;
        public static final int color_back_press = 2131165234;
        public static final int color_black = 2131165213;
        public static final int color_black_gray = 2131165214;
        public static final int color_blue = 2131165211;
        public static final int color_corner_border = 2131165222;
        public static final int color_dialog_bg = 2131165216;
        public static final int color_green = 2131165225;
        public static final int color_linear_press = 2131165217;
        public static final int color_orange = 2131165223;
        public static final int color_pass = 2131165227;
        public static final int color_pass_press = 2131165231;
        public static final int color_red = 2131165226;
        public static final int color_reject = 2131165229;
        public static final int color_reject_press = 2131165233;
        public static final int color_return = 2131165228;
        public static final int color_return_press = 2131165232;
        public static final int color_text_gray = 2131165224;
        public static final int color_white = 2131165212;
        public static final int commonbutton_bg_color = 2131165215;
        public static final int gray = 2131165197;
        public static final int gray_bg = 2131165187;
        public static final int gray_line = 2131165186;
        public static final int gray_press = 2131165188;
        public static final int grey = 2131165191;
        public static final int haft_transparent = 2131165202;
        public static final int half_transparent = 2131165184;
        public static final int hover = 2131165207;
        public static final int item_bg_color = 2131165204;
        public static final int itm_bg = 2131165208;
        public static final int linear_press = 2131165203;
        public static final int md__defaultBackground = 2131165210;
        public static final int md__transparent = 2131165205;
        public static final int menu_bg = 2131165209;
        public static final int no_press = 2131165192;
        public static final int noma = 2131165206;
        public static final int press = 2131165193;
        public static final int red = 2131165194;
        public static final int right_bg = 2131165190;
        public static final int tab_a_label_bg = 2131165221;
        public static final int transparent = 2131165201;
        public static final int white = 2131165199;
        public static final int white_gray = 2131165219;
        public static final int wk = 2131165218;
        public static final int yellow = 2131165220;
        public static final int yellow_task = 2131165196;
        public static final int calendar_bg = 2131165236;
        public static final int calendar_divider = 2131165237;
        public static final int calendar_inactive_month_bg = 2131165238;
        public static final int calendar_active_month_bg = 2131165235;
        public static final int calendar_selected_day_bg = 2131165239;
        public static final int calendar_selected_range_bg = 2131165240;
        public static final int calendar_text_inactive = 2131165241;
        public static final int calendar_text_active = 2131165242;
        public static final int calendar_text_selected = 2131165243;
        public static final int calendar_text_unselectable = 2131165244;
    }

    public static final class dimen {
        public static final int calendar_day_headers_paddingbottom = 2131230720;
        public static final int calendar_month_title_bottommargin = 2131230722;
        public static final int calendar_month_topmargin = 2131230721;
        public static final int calendar_text_medium = 2131230723;
        public static final int calendar_text_small = 2131230724;
    }

    public static final class drawable {
        public static final int actionsheet_bottom_normal = 2130837504;
        public static final int actionsheet_bottom_pressed = 2130837505;
        public static final int actionsheet_middle_normal = 2130837506;
        public static final int actionsheet_middle_pressed = 2130837507;
        public static final int actionsheet_single_normal = 2130837508;
        public static final int actionsheet_single_pressed = 2130837509;
        public static final int actionsheet_top_normal = 2130837510;
        public static final int actionsheet_top_pressed = 2130837511;
        public static final int arrow_left = 2130837516;
        public static final int as_bg_ios6 = 2130837518;
        public static final int as_cancel_bt_bg = 2130837519;
        public static final int as_other_bt_bg = 2130837520;
        public static final int btn_blue = 2130837531;
        public static final int btn_white = 2130837539;
        public static final int btn_white_border = 2130837540;
        public static final int calendar_bg_selector = 2130837541;
        public static final int calendar_text_selector = 2130837542;
        public static final int date_dialog_cancle = 2130837557;
        public static final int ic_launcher = 2130837575;
        public static final int icon_date = 2130837593;
        public static final int icon_delay = 2130837594;
        public static final int icon_moon = 2130837600;
        public static final int icon_more = 2130837601;
        public static final int icon_today = 2130837627;
        public static final int icon_tomorrow = 2130837628;
        public static final int icon_week = 2130837629;
        public static final int input_text = 2130837634;
        public static final int loading = 2130837640;
        public static final int loading_bg = 2130837641;
        public static final int popup_bottom_medium = 2130837680;
        public static final int popup_center_medium = 2130837681;
        public static final int popup_top_dark = 2130837682;
        public static final int progress_draw = 2130837684;
        public static final int search = 2130837726;
        public static final int slt_as_ios7_cancel_bt = 2130837753;
        public static final int slt_as_ios7_other_bt_bottom = 2130837754;
        public static final int slt_as_ios7_other_bt_middle = 2130837755;
        public static final int slt_as_ios7_other_bt_single = 2130837756;
        public static final int slt_as_ios7_other_bt_top = 2130837757;
        public static final int text_input_n = 2130837776;
        public static final int text_input_p = 2130837777;
        public static final int timepicker_bg = 2130837782;
        public static final int wheel_bg = 2130837837;
        public static final int wheel_val = 2130837838;
        public static final int xlistview_arrow = 2130837840;
    }

    public static final class id {
        public static final int cancel = 2131427652;
        public static final int loadingMessage = 2131427909;
        public static final int tv_text = 2131428066;
        public static final int delay = 2131427937;
        public static final int nextWeek = 2131427935;
        public static final int today = 2131427933;
        public static final int tomorrow = 2131427934;
        public static final int inMonth = 2131427936;
        public static final int selectDate = 2131427938;
        public static final int title = 2131427955;
        public static final int hour = 2131427957;
        public static final int day = 2131427956;
        public static final int mins = 2131427958;
        public static final int positiveButton = 2131427959;
        public static final int negativeButton = 2131427960;
        public static final int calendar_grid = 2131427961;
        public static final int time2_weekday = 2131427982;
        public static final int time2_monthday = 2131427983;
        public static final int progressBar = 2131427766;
        public static final int global_search_LL = 2131427946;
        public static final int global_search_Edit = 2131427947;
        public static final int global_search_image = 2131427948;
        public static final int global_search_cancel = 2131427949;
        public static final int single_search = 2131427970;
        public static final int single_search_input = 2131427971;
        public static final int single_search_image = 2131427972;
        public static final int single_search_new = 2131427973;
        public static final int single_search_input_new = 2131427974;
        public static final int single_search_image_new = 2131427975;
        public static final int single_search_cancel = 2131427976;
        public static final int xlistview_header_content = 2131428070;
        public static final int xlistview_header_arrow = 2131428074;
        public static final int xlistview_header_text = 2131428071;
        public static final int xlistview_header_hint_textview = 2131428072;
        public static final int xlistview_header_progressbar = 2131428075;
        public static final int xlistview_header_time = 2131428073;
        public static final int xlistview_footer_content = 2131428067;
        public static final int xlistview_footer_progressbar = 2131428068;
        public static final int xlistview_footer_hint_textview = 2131428069;
    }

    public static final class layout {
        public static final int alter_dialog_loading = 2130903144;
        public static final int dialog_date = 2130903151;
        public static final int layout_timepick_dialog = 2130903164;
        public static final int month = 2130903165;
        public static final int time2_day = 2130903170;
        public static final int global_search_content = 2130903156;
        public static final int search_content = 2130903167;
        public static final int week = 2130903203;
        public static final int xlistview_footer = 2130903205;
        public static final int xlistview_header = 2130903206;
        public static final int wheel_text_item = 2130903204;
    }

    public static final class string {
        public static final int app_name = 2131296256;
        public static final int cancel = 2131296259;
        public static final int company_search_input = 2131296258;
        public static final int default_dialog_msg = 2131296257;
        public static final int xlistview_header_hint_normal = 2131296260;
        public static final int xlistview_header_hint_ready = 2131296261;
        public static final int xlistview_header_hint_loading = 2131296262;
        public static final int xlistview_header_last_time = 2131296263;
        public static final int xlistview_footer_hint_normal = 2131296264;
        public static final int xlistview_footer_hint_ready = 2131296265;
        public static final int today = 2131296266;
        public static final int tomorrow = 2131296267;
        public static final int nextWeek = 2131296268;
        public static final int inMonth = 2131296269;
        public static final int delay = 2131296270;
        public static final int selectDate = 2131296271;
        public static final int to_down_load = 2131296272;
        public static final int day_name_format = 2131296273;
        public static final int invalid_date = 2131296274;
        public static final int month_name_format = 2131296275;
        public static final int month_small_min = 2131296276;
        public static final int month_big_max = 2131296277;
    }

    public static final class style {
        public static final int ActionSheetStyleIOS6 = 2131099648;
        public static final int ActionSheetStyleIOS7 = 2131099649;
        public static final int AppBaseTheme = 2131099650;
        public static final int AppTheme = 2131099651;
        public static final int custom_dialog = 2131099652;
        public static final int dialog1 = 2131099653;
        public static final int CalendarTitle = 2131099654;
        public static final int CalendarCell = 2131099655;
        public static final int CalendarCell_DayHeader = 2131099656;
        public static final int CalendarCell_CalendarDate = 2131099657;
    }

    public static final class styleable {
        public static final int ActionSheet_actionSheetBackground = 0;
        public static final int ActionSheet_actionSheetPadding = 8;
        public static final int ActionSheet_actionSheetTextSize = 11;
        public static final int ActionSheet_cancelButtonBackground = 1;
        public static final int ActionSheet_cancelButtonMarginTop = 10;
        public static final int ActionSheet_cancelButtonTextColor = 6;
        public static final int[] ActionSheet = {R.attr.actionSheetBackground, R.attr.cancelButtonBackground, R.attr.otherButtonTopBackground, R.attr.otherButtonMiddleBackground, R.attr.otherButtonBottomBackground, R.attr.otherButtonSingleBackground, R.attr.cancelButtonTextColor, R.attr.otherButtonTextColor, R.attr.actionSheetPadding, R.attr.otherButtonSpacing, R.attr.cancelButtonMarginTop, R.attr.actionSheetTextSize, R.attr.state_selectable, R.attr.state_current_month, R.attr.state_today, R.attr.state_range_first, R.attr.state_range_middle, R.attr.state_range_last};
        public static final int ActionSheet_otherButtonBottomBackground = 4;
        public static final int ActionSheet_otherButtonMiddleBackground = 3;
        public static final int ActionSheet_otherButtonSingleBackground = 5;
        public static final int ActionSheet_otherButtonSpacing = 9;
        public static final int ActionSheet_otherButtonTextColor = 7;
        public static final int ActionSheet_otherButtonTopBackground = 2;
        public static final int ActionSheet_state_current_month = 13;
        public static final int ActionSheet_state_range_first = 15;
        public static final int ActionSheet_state_range_last = 17;
        public static final int ActionSheet_state_range_middle = 16;
        public static final int ActionSheet_state_selectable = 12;
        public static final int ActionSheet_state_today = 14;
        public static final int[] ActionSheets = {R.attr.actionSheetStyle};
        public static final int ActionSheets_actionSheetStyle = 0;
    }
}
