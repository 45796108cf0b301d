package com.drabedex.android.listenstory;

public final class R {

    public static final class anim {
        public static final int item_anim = 2130968576;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int background_window = 2131034112;
        public static final int bgcolor = 2131034127;
        public static final int black = 2131034113;
        public static final int blue = 2131034114;
        public static final int cyan = 2131034124;
        public static final int darkgray = 2131034119;
        public static final int ffbbd406 = 2131034125;
        public static final int green = 2131034120;
        public static final int grey = 2131034116;
        public static final int grey_end = 2131034117;
        public static final int lightgray = 2131034121;
        public static final int magenta = 2131034123;
        public static final int nav_whitle = 2131034128;
        public static final int red = 2131034115;
        public static final int ring_line_bg = 2131034126;
        public static final int white = 2131034118;
        public static final int yellow = 2131034122;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int an_hover = 2130837504;
        public static final int an_nor = 2130837505;
        public static final int arrow_player = 2130837506;
        public static final int back_hover = 2130837507;
        public static final int back_nor = 2130837508;
        public static final int banner = 2130837509;
        public static final int bottombg = 2130837510;
        public static final int btn_an = 2130837511;
        public static final int btn_back = 2130837512;
        public static final int btn_cycle = 2130837513;
        public static final int btn_down = 2130837514;
        public static final int btn_my_story = 2130837515;
        public static final int btn_next = 2130837516;
        public static final int btn_play = 2130837517;
        public static final int btn_pre = 2130837518;
        public static final int btn_radom = 2130837519;
        public static final int btn_record = 2130837520;
        public static final int btn_serach = 2130837521;
        public static final int btn_set = 2130837522;
        public static final int citysearch_bg = 2130837523;
        public static final int delete_nor = 2130837524;
        public static final int dialog_bg_rounder = 2130837525;
        public static final int dog = 2130837526;
        public static final int down_hover = 2130837527;
        public static final int down_nor = 2130837528;
        public static final int empty_loadbar = 2130837529;
        public static final int hot_hover = 2130837530;
        public static final int hot_nor = 2130837531;
        public static final int ic_launcher = 2130837532;
        public static final int item_nor = 2130837533;
        public static final int leftbg = 2130837534;
        public static final int line = 2130837535;
        public static final int loadbar = 2130837536;
        public static final int mainbg = 2130837537;
        public static final int my_hover = 2130837538;
        public static final int my_nor = 2130837539;
        public static final int play_cycle_hover = 2130837540;
        public static final int play_cycle_nor = 2130837541;
        public static final int play_down_hover = 2130837542;
        public static final int play_down_nor = 2130837543;
        public static final int play_hover = 2130837544;
        public static final int play_img = 2130837545;
        public static final int play_img_bg = 2130837546;
        public static final int play_next_hover = 2130837547;
        public static final int play_next_nor = 2130837548;
        public static final int play_nor = 2130837549;
        public static final int play_pause_nor = 2130837550;
        public static final int play_pre_hover = 2130837551;
        public static final int play_pre_nor = 2130837552;
        public static final int play_radom_hover = 2130837553;
        public static final int play_radom_nor = 2130837554;
        public static final int play_seekbar_box = 2130837555;
        public static final int play_story_hover = 2130837556;
        public static final int play_story_nor = 2130837557;
        public static final int playback_progress_bar = 2130837558;
        public static final int player_hover = 2130837559;
        public static final int player_nor = 2130837560;
        public static final int progress_zwei = 2130837561;
        public static final int record_hover = 2130837562;
        public static final int record_img = 2130837563;
        public static final int record_nor = 2130837564;
        public static final int record_save_nor = 2130837565;
        public static final int record_start_nor = 2130837566;
        public static final int record_stop_nor = 2130837567;
        public static final int rightbg = 2130837568;
        public static final int scroll = 2130837569;
        public static final int scroll_point = 2130837570;
        public static final int search_bg = 2130837571;
        public static final int search_bn = 2130837572;
        public static final int search_bnon = 2130837573;
        public static final int search_btn_bg = 2130837574;
        public static final int seekbar_style = 2130837575;
        public static final int serach_hover = 2130837576;
        public static final int serach_nor = 2130837577;
        public static final int set_hover = 2130837578;
        public static final int set_nor = 2130837579;
        public static final int sort_hover = 2130837580;
        public static final int sort_nor = 2130837581;
        public static final int sytlebar = 2130837582;
        public static final int topbg = 2130837583;
        public static final int tpb_an = 2130837584;
        public static final int tpb_an_on = 2130837585;
        public static final int volume_thumb = 2130837586;
        public static final int welcomebg = 2130837587;
    }

    public static final class id {
        public static final int PurpleRowArrow = 2131296306;
        public static final int bottom_lay = 2131296269;
        public static final int et_title = 2131296307;
        public static final int imageView_center = 2131296259;
        public static final int item_del_img = 2131296303;
        public static final int item_progressbar = 2131296305;
        public static final int item_touming_img = 2131296302;
        public static final int iv_back = 2131296260;
        public static final int iv_cycle = 2131296283;
        public static final int iv_down = 2131296274;
        public static final int iv_hot = 2131296270;
        public static final int iv_my = 2131296272;
        public static final int iv_myplay = 2131296291;
        public static final int iv_next = 2131296282;
        public static final int iv_play = 2131296265;
        public static final int iv_pre = 2131296280;
        public static final int iv_radom = 2131296279;
        public static final int iv_record = 2131296266;
        public static final int iv_save = 2131296288;
        public static final int iv_serach = 2131296262;
        public static final int iv_set = 2131296267;
        public static final int iv_sort = 2131296271;
        public static final int iv_start = 2131296281;
        public static final int lay_banner = 2131296293;
        public static final int left_lay = 2131296258;
        public static final int linear_play = 2131296285;
        public static final int linear_save = 2131296287;
        public static final int liner = 2131296263;
        public static final int listview = 2131296273;
        public static final int main_tab_top = 2131296292;
        public static final int percent_progress_tv = 2131296304;
        public static final int right_lay = 2131296268;
        public static final int scroll_btn = 2131296277;
        public static final int search_btn = 2131296295;
        public static final int search_edit = 2131296294;
        public static final int temp_layout = 2131296256;
        public static final int top_lay = 2131296257;
        public static final int tv_Loading = 2131296275;
        public static final int tv_about = 2131296297;
        public static final int tv_cache = 2131296296;
        public static final int tv_content = 2131296264;
        public static final int tv_exit = 2131296300;
        public static final int tv_more = 2131296299;
        public static final int tv_no = 2131296309;
        public static final int tv_now_time = 2131296276;
        public static final int tv_ok = 2131296308;
        public static final int tv_play = 2131296286;
        public static final int tv_save = 2131296289;
        public static final int tv_share = 2131296298;
        public static final int tv_start = 2131296284;
        public static final int tv_text = 2131296290;
        public static final int tv_title = 2131296261;
        public static final int tv_total_time = 2131296278;
        public static final int tv_version_name = 2131296301;
    }

    public static final class layout {
        public static final int ac_about = 2130903040;
        public static final int ac_main = 2130903041;
        public static final int ac_my_story = 2130903042;
        public static final int ac_play = 2130903043;
        public static final int ac_record = 2130903044;
        public static final int ac_search = 2130903045;
        public static final int ac_set = 2130903046;
        public static final int ac_sort_detail = 2130903047;
        public static final int ac_welcome = 2130903048;
        public static final int item_my_story = 2130903049;
        public static final int item_recommend = 2130903050;
        public static final int item_sort = 2130903051;
        public static final int notifcation_view = 2130903052;
        public static final int show_dialog = 2130903053;
    }

    public static final class string {
        public static final int action_settings = 2131165185;
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165186;
        public static final int loading = 2131165190;
        public static final int no_net_tip = 2131165188;
        public static final int no_sdcard_tip = 2131165189;
        public static final int no_wifi_tip = 2131165187;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int layout_width_parent_theme = 2131230722;
        public static final int set_text = 2131230723;
        public static final int showdialog = 2131230724;
    }
}
