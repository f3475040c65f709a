package com.sensetime.stlivenesslibrary;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int circle_color = 2130968673;

        public static final int circle_width = 2130968674;

        public static final int max_time = 2130968888;

        public static final int redus_color = 2130968960;

        public static final int text_color = 2130969118;

        public static final int text_redus = 2130969119;

        public static final int text_size = 2130969120;
    }

    public static final class color {
        private color() {
        }

        public static final int actionsheet_blue = 2131099674;

        public static final int alertdialog_line = 2131099677;

        public static final int black = 2131099695;

        public static final int darkGray = 2131099754;

        public static final int darkgray = 2131099759;

        public static final int gray_background = 2131099805;

        public static final int lightGray = 2131099816;

        public static final int lightGreen = 2131099817;

        public static final int lightYellow = 2131099818;

        public static final int lightgray = 2131099822;

        public static final int orange = 2131099867;

        public static final int orange2 = 2131099868;

        public static final int text_color = 2131099937;

        public static final int title_bar_background = 2131099941;

        public static final int white = 2131099978;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131165259;

        public static final int activity_vertical_margin = 2131165260;

        public static final int linkface_dialog_notice_dimen = 2131165345;

        public static final int linkface_note_title = 2131165346;

        public static final int notice_size = 2131165349;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int linkface_alert_bg = 2131231208;

        public static final int linkface_alert_btn_left_pressed = 2131231209;

        public static final int linkface_alert_btn_right_pressed = 2131231210;

        public static final int linkface_alert_btn_single_pressed = 2131231211;

        public static final int linkface_alertdialog_left_selector = 2131231212;

        public static final int linkface_alertdialog_right_selector = 2131231213;

        public static final int linkface_alertdialog_single_selector = 2131231214;

        public static final int linkface_blink = 2131231215;

        public static final int linkface_blink1 = 2131231216;

        public static final int linkface_blink2 = 2131231217;

        public static final int linkface_dialog_icon_glasses = 2131231218;

        public static final int linkface_dialog_icon_light = 2131231219;

        public static final int linkface_dialog_icon_phone = 2131231220;

        public static final int linkface_dialog_icon_time = 2131231221;

        public static final int linkface_icon_novoice = 2131231222;

        public static final int linkface_icon_return = 2131231223;

        public static final int linkface_icon_voice = 2131231224;

        public static final int linkface_main_bg = 2131231225;

        public static final int linkface_mask_background = 2131231226;

        public static final int linkface_mouth = 2131231227;

        public static final int linkface_mouth1 = 2131231228;

        public static final int linkface_mouth2 = 2131231229;

        public static final int linkface_nod = 2131231230;

        public static final int linkface_nod1 = 2131231231;

        public static final int linkface_nod2 = 2131231232;

        public static final int linkface_nod3 = 2131231233;

        public static final int linkface_nod4 = 2131231234;

        public static final int linkface_nod5 = 2131231235;

        public static final int linkface_notice_bg = 2131231236;

        public static final int linkface_pic_five = 2131231237;

        public static final int linkface_pic_fivesolid = 2131231238;

        public static final int linkface_pic_four = 2131231239;

        public static final int linkface_pic_foursolid = 2131231240;

        public static final int linkface_pic_one = 2131231241;

        public static final int linkface_pic_onesolid = 2131231242;

        public static final int linkface_pic_three = 2131231243;

        public static final int linkface_pic_threesolid = 2131231244;

        public static final int linkface_pic_two = 2131231245;

        public static final int linkface_pic_twosolid = 2131231246;

        public static final int linkface_round_button = 2131231247;

        public static final int linkface_round_shape = 2131231248;

        public static final int linkface_trans_bg = 2131231249;

        public static final int linkface_yaw = 2131231250;

        public static final int linkface_yaw1 = 2131231251;

        public static final int linkface_yaw2 = 2131231252;

        public static final int linkface_yaw3 = 2131231253;

        public static final int linkface_yaw4 = 2131231254;

        public static final int linkface_yaw5 = 2131231255;
    }

    public static final class id {
        private id() {
        }

        public static final int anim_frame = 2131296373;

        public static final int btn_neg = 2131296464;

        public static final int btn_pos = 2131296476;

        public static final int dialog_cancel = 2131296652;

        public static final int dialog_content = 2131296653;

        public static final int dialog_ok = 2131296655;

        public static final int dialog_title = 2131296657;

        public static final int image = 2131296834;

        public static final int image_mask = 2131296848;

        public static final int img_line = 2131296857;

        public static final int lLayout_bg = 2131296957;

        public static final int linkface_dialog_btn = 2131297069;

        public static final int linkface_dialog_content = 2131297070;

        public static final int linkface_return_btn = 2131297071;

        public static final int linkface_sound_play_btn = 2131297072;

        public static final int noteText = 2131297440;

        public static final int noteText1 = 2131297441;

        public static final int notNoteCheckbox = 2131297439;

        public static final int note_line3 = 2131297443;

        public static final int note_line1 = 2131297442;

        public static final int noticeLinearLayout = 2131297447;

        public static final int noticeView = 2131297448;

        public static final int overlapFragment = 2131297473;

        public static final int start_button = 2131297913;

        public static final int surfaceViewCamera = 2131297944;

        public static final int surfaceViewOverlap = 2131297945;

        public static final int time_view = 2131297988;

        public static final int txt_msg = 2131298467;

        public static final int txt_title = 2131298473;

        public static final int viewGroup = 2131298517;

        public static final int wait_time_notice = 2131298537;
    }

    public static final class integer {
        private integer() {
        }

        public static final int animation_action_time = 2131361794;

        public static final int linkface_max_time = 2131361803;
    }

    public static final class layout {
        private layout() {
        }

        public static final int linkface_activity_liveness = 2131427719;

        public static final int linkface_activity_liveness_dialog = 2131427720;

        public static final int linkface_activity_liveness_note = 2131427721;

        public static final int linkface_fragment_camera_overlap = 2131427722;

        public static final int linkface_layout_open_mouth_anim = 2131427723;

        public static final int linkface_view_alertdialog = 2131427724;
    }

    public static final class string {
        private string() {
        }

        public static final int blink = 2131689563;

        public static final int cancel = 2131689585;

        public static final int linkface_cancel_text = 2131689939;

        public static final int linkface_failure_dialog_glasses_notice = 2131689940;

        public static final int linkface_failure_dialog_light_notice = 2131689941;

        public static final int linkface_failure_dialog_phone_notice = 2131689942;

        public static final int linkface_failure_dialog_time_notice = 2131689943;

        public static final int linkface_failure_dialog_title = 2131689944;

        public static final int linkface_note_main_text = 2131689945;

        public static final int linkface_note_noglasses_text = 2131689946;

        public static final int linkface_note_nohat_text = 2131689947;

        public static final int linkface_note_not_note_next = 2131689948;

        public static final int linkface_note_start_detect = 2131689949;

        public static final int linkface_note_toodark_text = 2131689950;

        public static final int linkface_ok_text = 2131689951;

        public static final int liveDetect = 2131689954;

        public static final int liveface = 2131689955;

        public static final int mouth = 2131690053;

        public static final int multiImg = 2131690075;

        public static final int nod = 2131690141;

        public static final int note_01 = 2131690146;

        public static final int note_blink = 2131690147;

        public static final int note_cancel = 2131690148;

        public static final int note_done_detect = 2131690149;

        public static final int note_mouth = 2131690150;

        public static final int note_nod = 2131690151;

        public static final int note_yaw = 2131690152;

        public static final int restart_preview = 2131690303;

        public static final int result_note = 2131690305;

        public static final int sensetime_app_name = 2131690327;

        public static final int singleImg = 2131690379;

        public static final int start_button = 2131690406;

        public static final int start_note = 2131690408;

        public static final int time_out_dialog_msg = 2131690444;

        public static final int time_out_dialog_title = 2131690445;

        public static final int track_missed_dialog_msg = 2131690485;

        public static final int track_missed_dialog_title = 2131690486;

        public static final int yaw = 2131690547;
    }

    public static final class style {
        private style() {
        }

        public static final int AlertDialogStyle = 2131755010;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CircleTimeView = new int[]{2130968673, 2130968674, 2130968888, 2130968960, 2130969118, 2130969119, 2130969120};

        public static final int CircleTimeView_circle_color = 0;

        public static final int CircleTimeView_circle_width = 1;

        public static final int CircleTimeView_max_time = 2;

        public static final int CircleTimeView_redus_color = 3;

        public static final int CircleTimeView_text_color = 4;

        public static final int CircleTimeView_text_redus = 5;

        public static final int CircleTimeView_text_size = 6;
    }
}
