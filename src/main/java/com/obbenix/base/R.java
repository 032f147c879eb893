package com.obbenix.base;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int maxWidth = 2130903314;
        public static int minWidth = 2130903317;
        public static int penColor = 2130903332;
        public static int velocityFilterWeight = 2130903428;

        private attr() {
        }
    }

    public static final class color {
        public static int backColor = 2131034141;
        public static int button_color = 2131034152;
        public static int colorAccent = 2131034155;
        public static int colorApp = 2131034156;
        public static int colorPrimary = 2131034157;
        public static int colorPrimaryDark = 2131034158;
        public static int disable = 2131034163;
        public static int line1 = 2131034170;
        public static int line2 = 2131034171;
        public static int line3 = 2131034172;
        public static int line5 = 2131034173;
        public static int navbar = 2131034186;
        public static int negative = 2131034187;
        public static int possible_result_points = 2131034190;
        public static int react = 2131034199;
        public static int red = 2131034200;
        public static int result_view = 2131034201;
        public static int scanLineColor = 2131034204;
        public static int textColor1 = 2131034215;
        public static int textColor2 = 2131034216;
        public static int textColor3 = 2131034217;
        public static int textColor4 = 2131034218;
        public static int transparent = 2131034221;
        public static int viewfinder_frame = 2131034222;
        public static int viewfinder_laser = 2131034223;
        public static int viewfinder_mask = 2131034224;
        public static int white = 2131034225;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int padding_common = 2131099768;
        public static int toolBarHeight = 2131099769;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int btn = 2131165263;
        public static int btn_home = 2131165268;
        public static int ic_back = 2131165277;
        public static int ic_close = 2131165278;
        public static int ic_open = 2131165279;
        public static int ic_photo = 2131165280;
        public static int loading = 2131165282;

        private drawable() {
        }
    }

    public static final class id {
        public static int albumIv = 2131230793;
        public static int albumLayout = 2131230794;
        public static int back = 2131230798;
        public static int backIv = 2131230799;
        public static int bodytestActivity = 2131230804;
        public static int bottomLayout = 2131230806;
        public static int btn_enter = 2131230807;
        public static int btn_pass = 2131230808;
        public static int content = 2131230817;
        public static int flashLightIv = 2131230834;
        public static int flashLightLayout = 2131230835;
        public static int flashLightTv = 2131230836;
        public static int headerLayout = 2131230843;
        public static int ip = 2131230853;
        public static int iv_ultrapager = 2131230857;
        public static int loading = 2131230864;
        public static int main_press_control = 2131230865;
        public static int main_progress_bar = 2131230866;
        public static int main_surface_view = 2131230867;
        public static int main_tv_tip = 2131230868;
        public static int message = 2131230869;
        public static int negativeTextView = 2131230875;
        public static int path = 2131230887;
        public static int port = 2131230889;
        public static int positiveTextView = 2131230890;
        public static int preview_view = 2131230891;
        public static int qrtitle = 2131230894;
        public static int rl_ultrapager = 2131230902;
        public static int switchServer = 2131230934;
        public static int testConn = 2131230952;
        public static int testConnInfo = 2131230953;
        public static int title = 2131230959;
        public static int title_tv = 2131230962;
        public static int ultra_viewpager = 2131230965;
        public static int viewfinder_view = 2131230976;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_body_test = 2131427356;
        public static int activity_capture = 2131427357;
        public static int activity_guide = 2131427358;
        public static int activity_initialization = 2131427359;
        public static int activity_initialization_dialog = 2131427360;
        public static int head = 2131427366;
        public static int item_ultrapager = 2131427367;
        public static int upgrade_alert_dialog = 2131427379;
        public static int video = 2131427380;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int back = 2131492864;
        public static int logo = 2131492869;
        public static int sj_bg = 2131492871;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int beep = 2131558400;
        public static int body_test_type_1 = 2131558401;
        public static int body_test_type_2 = 2131558402;
        public static int body_test_type_3 = 2131558403;
        public static int body_test_type_4 = 2131558404;
        public static int dingdong = 2131558405;
        public static int qr = 2131558406;
        public static int test = 2131558407;
        public static int wrong = 2131558408;
        public static int wrong2 = 2131558409;

        private raw() {
        }
    }

    public static final class string {
        public static int button_ok = 2131623968;
        public static int close_flash = 2131623969;
        public static int gallery = 2131623970;
        public static int msg_camera_framework_bug = 2131623971;
        public static int open_flash = 2131623972;
        public static int scan_code = 2131623975;
        public static int scan_failed_tip = 2131623976;
        public static int str_dialog_time_short = 2131623980;
        public static int str_dialog_want_cancel = 2131623981;
        public static int str_dialog_want_send = 2131623982;
        public static int str_recoder_normal = 2131623983;
        public static int str_recorder_recording = 2131623984;
        public static int str_recorder_want_cancel = 2131623985;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689477;
        public static int Dialog = 2131689634;
        public static int Theme_AudioDialog = 2131689751;
        public static int ToolbarTheme = 2131689753;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] SignatureView = {2130903314, 2130903317, 2130903332, 2130903428};
        public static int SignatureView_maxWidth = 0;
        public static int SignatureView_minWidth = 1;
        public static int SignatureView_penColor = 2;
        public static int SignatureView_velocityFilterWeight = 3;

        private styleable() {
        }
    }

    public static final class xml {
        public static int path = 2131820544;

        private xml() {
        }
    }
}
