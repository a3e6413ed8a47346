package com.zaltafen.androidutils;

public final class R {
    public static final class attr {
        public static final int leftText=2130771980;
        public static final int separator=2130771981;
        public static final int rightText=2130771982;
        public static final int textColor=2130771983;
        public static final int leftTextColor=2130771984;
        public static final int rightTextColor=2130771986;
        public static final int separatorTextColor=2130771985;
        public static final int textSize=2130771987;
        public static final int leftTextSize=2130771988;
        public static final int rightTextSize=2130771990;
        public static final int separatorTextSize=2130771989;
        public static final int textStyle=2130771991;
        public static final int leftTextStyle=2130771992;
        public static final int rightTextStyle=2130771994;
        public static final int separatorTextStyle=2130771993;
        public static final int playImage=2130772006;
        public static final int stopImage=2130772007;
        public static final int src=2130772008;
    }
    public static final class drawable {
        public static final int ic_menu_thin=2130837641;
        public static final int popup_panel_holo_light=2130837647;
    }
    public static final class id {
        public static final int normal=2131165199;
        public static final int bold=2131165200;
        public static final int italic=2131165201;
        public static final int light=2131165202;
        public static final int pbt__progress=2131165283;
        public static final int pbt__button=2131165282;
    }
    public static final class layout {
        public static final int footer_load_more=2130903076;
        public static final int pbv__layout=2130903088;
    }
    public static final class style {
        public static final int Widget=2131427387;
        public static final int Widget_NumericDisplayView=2131427388;
    }
    public static final class styleable {
        public static final int[] NumericDisplayView = {
            2130771980, 2130771981, 2130771982, 2130771983,
            2130771984, 2130771985, 2130771986, 2130771987,
            2130771988, 2130771989, 2130771990, 2130771991,
            2130771992, 2130771993, 2130771994
        };
        public static final int NumericDisplayView_leftText = 0;
        public static final int NumericDisplayView_leftTextColor = 4;
        public static final int NumericDisplayView_leftTextSize = 8;
        public static final int NumericDisplayView_leftTextStyle = 12;
        public static final int NumericDisplayView_rightText = 2;
        public static final int NumericDisplayView_rightTextColor = 6;
        public static final int NumericDisplayView_rightTextSize = 10;
        public static final int NumericDisplayView_rightTextStyle = 14;
        public static final int NumericDisplayView_separator = 1;
        public static final int NumericDisplayView_separatorTextColor = 5;
        public static final int NumericDisplayView_separatorTextSize = 9;
        public static final int NumericDisplayView_separatorTextStyle = 13;
        public static final int NumericDisplayView_textColor = 3;
        public static final int NumericDisplayView_textSize = 7;
        public static final int NumericDisplayView_textStyle = 11;
        public static final int[] PlayButtonView = {
            2130772006, 2130772007, 2130772008
        };
        public static final int PlayButtonView_playImage = 0;
        public static final int PlayButtonView_src = 2;
        public static final int PlayButtonView_stopImage = 1;
    };
}
