package io.dcloud.uni_modules.wt_camera;

@SuppressWarnings("all")
public final class R {
    private R() {
    }
    public static final class drawable {
        private drawable() {
        }
        public static int background_blue_line_radius_bold = 0x7f08005a;
        public static int card_back = 0x7f08006e;
        public static int card_front = 0x7f08006f;
    }
    public static final class id {
        private id() {
        }
        public static int iv_bg = 0x7f0a01d7;
        public static int ll_1 = 0x7f0a0209;
        public static int ll_2 = 0x7f0a020a;
        public static int rl_bg = 0x7f0a02ce;
        public static int view1 = 0x7f0a03a9;
        public static int view2 = 0x7f0a03aa;
    }
    public static final class layout {
        private layout() {
        }
        public static int layout_shoot_bg = 0x7f0d008c;
    }
}
