package com.lanbero.gamesdk.plugin.tracker;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0b001f;
        public static final int hours_ago = 0x7f0b0044;
        public static final int just_now = 0x7f0b0045;
        public static final int minutes_ago = 0x7f0b0047;

    }
}
