package com.bralaria.dateslider;

public final class R {
    public static final class string {
        public static final int app_name = 2131099915;
        public static final int cancel = 2131099918;
        public static final int date_slider_title = 2131099923;
        public static final int set = 2131099973;
    }

    public static final class layout {
        public static final int date_slider = 2130903089;
        public static final int dialog_title = 2130903090;
        public static final int scroller = 2130903173;
    }

    public static final class id {
        public static final int dateSliderMainLayout = 2131558571;
        public static final int date_slider_cancel_button = 2131558575;
        public static final int date_slider_ok_button = 2131558574;
        public static final int date_slider_title_text = 2131558576;
        public static final int message = 2131558550;
        public static final int message_container = 2131558572;
        public static final int sliders_container = 2131558573;
    }

    public static final class drawable {
        public static final int slider_no_snap = 2130837688;
    }
}
