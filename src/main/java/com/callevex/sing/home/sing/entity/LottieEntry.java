package com.callevex.sing.home.sing.entity;

import java.util.List;

/**
 * Reply of lucky_box_info, parsed with Gson: the lucky boxes and their state.
 */
public class LottieEntry {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<LuckyListBean> lucky_list;

        public List<LuckyListBean> getLucky_list() {
            return lucky_list;
        }

        /**
         * One box. button_status: 0 locked, 1 ready to open, 2 ready to open with a video,
         * 3 opened. cash_num is the box grade 0..4 (plain, copper, silver, gold, god).
         */
        public static class LuckyListBean {
            private int button_status;
            private int cash_num;
            private int game_level;
            private String lucky_name;
            private String lucky_info;
            private List<LuckyBoxIconBean> lucky_box_icon;

            public int getButton_status() {
                return button_status;
            }

            public int getCash_num() {
                return cash_num;
            }

            public int getGame_level() {
                return game_level;
            }

            public String getLucky_name() {
                return lucky_name;
            }

            public String getLucky_info() {
                return lucky_info;
            }

            public List<LuckyBoxIconBean> getLucky_box_icon() {
                return lucky_box_icon;
            }

            /** A prize the box may hold. */
            public static class LuckyBoxIconBean {
                private String icon;
                private String name;

                public String getIcon() {
                    return icon;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
