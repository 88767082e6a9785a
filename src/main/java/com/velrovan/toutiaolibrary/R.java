package com.velrovan.toutiaolibrary;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int background_light_dark = 2130968604;
        public static final int black = 2130968607;
        public static final int colorAccent = 2130968616;
        public static final int colorControlActivated = 2130968617;
        public static final int colorPrimaryDark = 2130968619;
        public static final int colorSplashBackground = 2130968620;
        public static final int colorToolbarText = 2130968621;
        public static final int colorTransparent = 2130968622;
        public static final int defaultDivisionLine = 2130968624;
        public static final int defaultHintText = 2130968625;
        public static final int defaultLinkText = 2130968626;
        public static final int defaultMainText = 2130968627;
        public static final int switch_blue = 2130968669;
        public static final int w1 = 2130968678;
        public static final int w2 = 2130968679;
        public static final int w3 = 2130968680;
        public static final int w4 = 2130968681;
        public static final int w5 = 2130968682;
        public static final int white = 2130968683;

        private color() {
        }
    }

    public static final class id {
        public static final int text_tip = 2131165324;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_simulate = 2131296284;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427368;
        public static final int hours_ago = 2131427371;
        public static final int just_now = 2131427374;
        public static final int minutes_ago = 2131427375;

        private string() {
        }
    }
}
