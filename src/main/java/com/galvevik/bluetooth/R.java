package com.galvevik.bluetooth;

public final class R {
    private R() {}

    public static final class style {
        public static final int Dialog = 2131755186;
        public static final int DialogButtonStyle = 2131755187;
        public static final int MainBlackTextLittlelargerTheme = 2131755195;
        public static final int MainTextBigerTheme = 2131755206;

        private style() {}
    }

    public static final class string {
        public static final int app_name = 2131689525;
        public static final int cancel = 2131689585;
        public static final int ensure = 2131689784;
        public static final int noti = 2131690153;
        public static final int waring = 2131690536;

        private string() {}
    }

    public static final class layout {
        public static final int activity_dialog = 2131427376;
        public static final int dialog_normal_layout = 2131427572;

        private layout() {}
    }

    public static final class id {
        public static final int content = 2131296592;
        public static final int message = 2131297259;
        public static final int negativeButton = 2131297427;
        public static final int positiveButton = 2131297507;
        public static final int title = 2131297991;

        private id() {}
    }

    public static final class drawable {
        public static final int base_background_null = 2131230827;
        public static final int base_bottom_btn_pressed = 2131230828;
        public static final int base_bottom_button_nomal = 2131230829;
        public static final int base_bottom_white_button_nomal = 2131230831;
        public static final int base_btnselector = 2131230834;
        public static final int ll_bg = 2131231261;
        public static final int ll_bg_b_normal = 2131231263;
        public static final int ll_bg_b_selected = 2131231264;
        public static final int ll_bg_d = 2131231265;
        public static final int ll_main_item_bg_normal = 2131231273;
        public static final int ll_main_item_bg_selected = 2131231274;
        public static final int ll_top_bg = 2131231275;

        private drawable() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;

        private dimen() {}
    }

    public static final class color {
        public static final int agree = 2131099675;
        public static final int agreement = 2131099676;

        public static final int background_main = 2131099682;

        public static final int base_btn_color_selector = 2131099685;
        public static final int base_btn_normal_black_color_selector = 2131099686;
        public static final int base_btn_normal_blue_color_selector = 2131099687;
        public static final int black = 2131099695;
        public static final int blue = 2131099696;
        public static final int blue_dark = 2131099697;
        public static final int buy_offer_item_color_selector = 2131099707;
        public static final int buy_offer_normal_text = 2131099708;
        public static final int buyoffpos_custom_tab = 2131099709;
        public static final int card_blue = 2131099715;
        public static final int category_divider_color = 2131099720;
        public static final int category_list_bg = 2131099721;
        public static final int category_name_gray = 2131099722;
        public static final int category_text_color = 2131099723;
        public static final int category_vertival_line = 2131099724;
        public static final int contents_text = 2131099750;
        public static final int credit_borrow_main_item_selector = 2131099751;
        public static final int crimson = 2131099752;
        public static final int dark_red = 2131099756;
        public static final int dark_violet = 2131099757;
        public static final int deviceorder_custom_tab = 2131099772;
        public static final int deviceorder_status_0 = 2131099773;
        public static final int deviceorder_status_1 = 2131099774;
        public static final int deviceorder_status_2 = 2131099775;
        public static final int deviceorder_status_3 = 2131099776;
        public static final int deviceorder_status_4 = 2131099777;
        public static final int deviceorder_status_5 = 2131099778;
        public static final int deviceorder_status_6 = 2131099779;
        public static final int deviceorder_status_7 = 2131099780;
        public static final int deviceorder_status_8 = 2131099781;
        public static final int devide_line = 2131099782;
        public static final int encode_view = 2131099790;

        public static final int font_gray = 2131099794;

        public static final int font_red = 2131099797;
        public static final int gray = 2131099804;

        public static final int gray_light = 2131099806;
        public static final int green = 2131099809;
        public static final int help_button_view = 2131099810;
        public static final int help_view = 2131099811;
        public static final int light_blue = 2131099819;
        public static final int light_gray = 2131099820;
        public static final int lightblack = 2131099821;

        public static final int limit_buy_border_bg = 2131099823;
        public static final int limit_buy_green = 2131099824;
        public static final int limit_buy_text_bg = 2131099825;
        public static final int limit_buy_title_bg = 2131099826;
        public static final int limit_buy_title_border_bg = 2131099827;

        public static final int main_bottom_radio_bg = 2131099829;
        public static final int main_diveder_bg = 2131099830;

        public static final int main_item_tv_color_selector = 2131099833;
        public static final int main_radio_button_checked = 2131099834;
        public static final int main_radio_button_normal = 2131099835;

        public static final int mydevice_gray = 2131099861;
        public static final int mydevice_green = 2131099862;
        public static final int mydevice_txt_color_on = 2131099863;
        public static final int orange_line = 2131099869;
        public static final int possible_result_points = 2131099881;
        public static final int product_even_row = 2131099890;
        public static final int product_odd_row = 2131099892;
        public static final int product_options_active = 2131099893;
        public static final int product_options_passive = 2131099894;
        public static final int radionBar_blue = 2131099896;

        public static final int red = 2131099897;
        public static final int refresh_head_bg = 2131099898;
        public static final int result_image_border = 2131099899;
        public static final int result_minor_text = 2131099900;
        public static final int result_points = 2131099901;
        public static final int result_text = 2131099902;
        public static final int result_view = 2131099903;

        public static final int sbc_header_text = 2131099909;
        public static final int sbc_header_view = 2131099910;

        public static final int sbc_layout_view = 2131099912;
        public static final int sbc_list_item = 2131099913;
        public static final int sbc_page_number_text = 2131099914;
        public static final int sbc_snippet_text = 2131099915;

        public static final int scanning_bg = 2131099917;

        public static final int share_text = 2131099923;
        public static final int share_view = 2131099924;
        public static final int status_text = 2131099925;
        public static final int status_view = 2131099926;

        public static final int tab_selector_tv_color = 2131099933;

        public static final int title_bg = 2131099942;

        public static final int transparent = 2131099945;

        public static final int unalbe_btn_color = 2131099963;
        public static final int viewfinder_frame = 2131099965;
        public static final int viewfinder_laser = 2131099966;
        public static final int viewfinder_mask = 2131099967;
        public static final int white = 2131099978;
        public static final int white_ = 2131099979;
        public static final int wx_green = 2131099980;

        private color() {}
    }
}
