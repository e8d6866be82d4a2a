package com.lanbero.gamesdk.plugin.tt;

public final class R {
    private R() {

    }

    public static final class string {
        private string() {

        }

        public static final int app_name = 0x7f0b001f;

    }

    public static final class xml {
        private xml() {
        }

        public static final int file_paths = 0x7f0e0000;

    }
}
