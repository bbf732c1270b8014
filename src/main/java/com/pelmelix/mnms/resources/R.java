package com.pelmelix.mnms.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int firebase_push_notification_icon = 2131165331;

        private drawable() {}
    }

    public static final class xml {
        public static final int merged_backup_rules = 2131820547;

        private xml() {}
    }
}
