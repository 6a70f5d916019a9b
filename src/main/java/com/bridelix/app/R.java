package com.bridelix.app;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_app_logo = 2131230830;
        public static int medical_saathi_logo = 2131230837;

        private drawable() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131755008;

        private xml() {
        }
    }
}
