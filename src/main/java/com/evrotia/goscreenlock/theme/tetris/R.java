package com.evrotia.goscreenlock.theme.tetris;

public final class R {
    public static final class array {
        public static final int package_files=0x7f050000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int translucent_background=0x7f020002;
    }
    public static final class layout {
        public static final int lockscreen=0x7f030000;
        public static final int report=0x7f030001;
    }
    public static final class raw {

        public static final int uid=0x7f040000;
    }
    public static final class string {
        public static final int am=0x7f060013;
        public static final int app_name=0x7f060000;
        public static final int architecture=0x7f060008;
        public static final int author=0x7f060005;
        public static final int dialog_message=0x7f060003;
        public static final int dialog_title=0x7f060002;
        public static final int email=0x7f060006;
        public static final int emergencyunlock=0x7f06000a;
        public static final int homepage=0x7f060007;
        public static final int isapp=0x7f060009;
        public static final int message=0x7f060012;
        public static final int next=0x7f060015;
        public static final int ok=0x7f060001;
        public static final int phone=0x7f060011;
        public static final int pm=0x7f060014;
        public static final int restart_on_replaced=0x7f06000b;
        public static final int server_begin_download=0x7f06000c;
        public static final int server_download_fail=0x7f06000e;
        public static final int server_download_file_name=0x7f060010;
        public static final int server_download_finish=0x7f06000d;
        public static final int server_downloading=0x7f06000f;
        public static final int theme_name=0x7f060004;
    }
    public static final class style {
        public static final int Theme=0x7f070000;
            public static final int Theme_Translucent=0x7f070001;
    }
}
