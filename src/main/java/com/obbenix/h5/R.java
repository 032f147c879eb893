package com.obbenix.h5;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int activity_main=0x7f0b0021;

        private layout() {
        }
    }

    public static final class id {
        public static int webView1 = 0x7f080103;

        private id() {
        }
    }
}
