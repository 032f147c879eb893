package com.obbenix.im;

public final class R {
    private R(){}
    public static final class layout{
        public static int govactivity_main = 2131427365;

        private layout(){}
    }

    public static final class id{
        public static int navigationBar = 2131230873;

        private id(){}
    }

    public static final class mipmap{
        public static int logo = 2131492869;
        public static int sy_one = 2131492872;
        public static int sy_two = 2131492873;
        public static int gs_one = 2131492867;
        public static int gs_two = 2131492868;
        public static int grzx_one = 2131492865;
        public static int grzx_two = 2131492866;
        public static int zxsb_two = 2131492875;
        public static int zxsb_one = 2131492874;
        public static int pic_guide_dev = 2131492870;

        private mipmap(){}
    }
}
