package com.xw.repo.pulltorefresh;

public final class R {
    public static final class anim {
        public static final int anim_xw_ptr_refresh_loading = 2130771980;
    }

    public static final class color {
        public static final int refresh_text_color_gray = 2131099826;
    }

    public static final class mipmap {
        public static final int icon_xw_ptr_arrow = 2131558400;
        public static final int icon_xw_ptr_load_failed = 2131558401;
        public static final int icon_xw_ptr_load_succeeded = 2131558402;
        public static final int icon_xw_ptr_loading = 2131558403;
        public static final int icon_xw_ptr_refresh_failed = 2131558404;
        public static final int icon_xw_ptr_refresh_succeeded = 2131558405;
    }

    public static final class id {
        public static final int foot_xw_ptr_arrow_img = 2131296526;
        public static final int foot_xw_ptr_hint_text = 2131296527;
        public static final int foot_xw_ptr_progress_bar = 2131296528;
        public static final int head_layout = 2131296541;
        public static final int head_xw_ptr_arrow_img = 2131296542;
        public static final int head_xw_ptr_hint_text = 2131296543;
        public static final int head_xw_ptr_progress_bar = 2131296544;
    }

    public static final class layout {
        public static final int layout_xw_ptr_load_foot = 2131427534;
        public static final int layout_xw_ptr_refresh_head = 2131427535;
    }

    public static final class string {
        public static final int app_name = 2131689542;
        public static final int xw_ptr_load_failed = 2131690372;
        public static final int xw_ptr_load_succeeded = 2131690373;
        public static final int xw_ptr_loading = 2131690374;
        public static final int xw_ptr_pull_to_refresh = 2131690375;
        public static final int xw_ptr_pull_up_to_load = 2131690376;
        public static final int xw_ptr_refresh_failed = 2131690377;
        public static final int xw_ptr_refresh_succeeded = 2131690378;
        public static final int xw_ptr_refreshing = 2131690379;
        public static final int xw_ptr_release_to_load = 2131690380;
        public static final int xw_ptr_release_to_refresh = 2131690381;
    }
}
