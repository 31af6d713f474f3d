package com.valsavan.hotel;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int food=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int jojtom_apk=0x7f020002;
        public static final int jojtom_apk_icon=0x7f020003;
        public static final int jojtom_logo=0x7f020004;
        public static final int load_background=0x7f020005;
        public static final int progress_color_horizontal=0x7f020006;
        public static final int techang=0x7f020007;
        public static final int ticket=0x7f020008;
        public static final int two_sex=0x7f020009;
    }
    public static final class id {
        public static final int IconIV=0x7f070000;
        public static final int progressBar=0x7f070001;
        public static final int progressTv=0x7f070002;
        public static final int load_linearlayout=0x7f070003;
        public static final int main_webview=0x7f070004;
    }
    public static final class layout {
        public static final int down_notification=0x7f030000;
        public static final int laodactivity=0x7f030001;
        public static final int mainactivity=0x7f030002;
    }
    public static final class string {
        public static final int valsavan=0x7f050000;
        public static final int close=0x7f050001;
        public static final int version=0x7f050002;
        public static final int updatetitle=0x7f050003;
        public static final int updatemessage=0x7f050004;
        public static final int sure=0x7f050005;
        public static final int cancel=0x7f050006;
        public static final int exit_app=0x7f050007;
        public static final int opengpstitle=0x7f050008;
        public static final int opengpscontext=0x7f050009;
        public static final int opengpsbtn_name=0x7f05000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        /**  Application theme.
         */
        public static final int AppTheme=0x7f060001;
        public static final int progressBarHorizontal_color=0x7f060002;
        public static final int PhoneTheme=0x7f060003;
        public static final int pf_LoadingText=0x7f060004;
    }
}
