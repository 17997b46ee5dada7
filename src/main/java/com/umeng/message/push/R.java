package com.umeng.message.push;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int notification_bar_image = 2131297234;
        public static final int notification_large_icon1 = 2131297236;
        public static final int notification_large_icon2 = 2131297237;
        public static final int notification_text = 2131297241;
        public static final int notification_title = 2131297242;
        public static final int upush_notification1 = 2131298220;
        public static final int upush_notification2 = 2131298221;

        private id() {
        }
    }

    public static final class layout {

        public static final int upush_bar_image_notification = 2131493417;
        public static final int upush_notification = 2131493418;

        private layout() {
        }
    }

    public static final class style {

        public static final int UPushNotifyActivity = 2131821059;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132017154;

        private xml() {
        }
    }
}
