package com.symerio.androidviewpagerwithtablinelibrary;

public final class R {
    public static final class color {
        public static final int view_pager_with_tab_line_title_color_selector=0x7f060036;
        public static final int view_pager_with_tab_line_title_default_color=0x7f060001;
        public static final int view_pager_with_tab_line_title_selected_color=0x7f060000;
        public static final int view_pager_with_tab_line_under_line_color=0x7f060002;
    }
    public static final class dimen {
        public static final int view_pager_with_tab_line_title_line_height=0x7f070001;
        public static final int view_pager_with_tab_line_title_vertical_max_padding=0x7f070000;
    }
    public static final class layout {
        public static final int view_pager_tab_title_view=0x7f03006c;
    }
}
