package gh.traffialert.bubble;

/**
 * Holds int identifiers grouped by kind; private constructors here and in each nested class block
 * instantiation.
 */
public final class R {
    private R() {}

    public static final class drawable {
        /**
         * These fields are not final, so every read returns the current value rather than a fixed
         * constant.
         */
        public static int alert_box_buffer = 2131230839;
        public static int alert_box_limit = 2131230840;
        public static int alert_box_ok = 2131230841;
        public static int alert_box_over = 2131230842;
        public static int alert_card_bg = 2131230843;
        public static int alert_quote_bg = 2131230844;
        public static int alert_serwaa = 2131230845;
        public static int bubble_logo = 2131230863;

        private drawable() {}
    }

    public static final class id {
        /**
         * No two fields in any group share a value, so each id names exactly one entry.
         */
        public static int alert_avatar = 2131361881;
        public static int alert_label = 2131361882;
        public static int alert_limit = 2131361883;
        public static int alert_map = 2131361884;
        public static int alert_quote = 2131361885;
        public static int alert_serwaa = 2131361886;
        public static int alert_slider = 2131361887;
        public static int alert_speed = 2131361888;
        public static int alert_speed_box = 2131361889;
        public static int alert_subtitle = 2131361890;
        public static int alert_title = 2131361891;

        private id() {}
    }

    public static final class layout {
        public static int alert_card_big = 2131558428;
        public static int alert_card_small = 2131558429;

        private layout() {}
    }

    public static final class raw {
        public static int crash_alarm = 2131820958;
        public static int how_it_works = 2131820960;

        private raw() {}
    }
}
