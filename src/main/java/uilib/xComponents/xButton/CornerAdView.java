package uilib.xComponents.xButton;

/**
 * The size and colour types of XButton / XButtonV16, with the integer codes that layouts give in
 * button_size_type and button_color_type.
 */
public class CornerAdView {

    public enum ButtonSize {
        SMALL, MIDDLE, BIG, TINY;

        public static int getIntValue(ButtonSize size) {
            return size.ordinal();
        }

        /**
         * Unknown codes are SMALL.
         */
        public static ButtonSize fromInt(int value) {
            ButtonSize[] values = values();
            return value >= 0 && value < values.length ? values[value] : SMALL;
        }
    }

    public enum ButtonColor {
        BRAND, DANGER, CANCEL, WARNING, SECURE, PURPLE, TRANSPARENT, SEMICIRCLE_TRANSPARENT, PURPLE_BORDER_SEMICIRCLE;

        public static int getIntValue(ButtonColor color) {
            return color.ordinal();
        }

        /**
         * Unknown codes are BRAND.
         */
        public static ButtonColor fromInt(int value) {
            ButtonColor[] values = values();
            return value >= 0 && value < values.length ? values[value] : BRAND;
        }
    }
}
