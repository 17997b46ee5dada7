package com.wh.chvoxlib;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 0x7f06005e;
        public static final int colorPrimary = 0x7f060061;
        public static final int colorPrimaryDark = 0x7f060062;
        private color() {}
    }

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f0800eb;
        public static final int ic_launcher_foreground = 0x7f0800ec;
        private drawable() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0d0087;
        public static final int ic_launcher_round = 0x7f0d0088;
        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 0x7f100029;
        private string() {}
    }
}
