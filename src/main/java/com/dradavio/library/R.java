package com.dradavio.library;

public final class R {

    public static final class drawable {
        public static final int no_thumbnail = 2131165440;
        public static final int placeholder  = 2131165454;
    }

    public static final class string {
        public static final int app_name = 2131623975;
    }
}
