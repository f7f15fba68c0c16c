package com.callevex.sing.home.sing.entity;

/**
 * Reply of an opened lucky box, parsed with Gson.
 */
public class LottieRewardEntry {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * reward_type: "tx_big", "tx_small", "delay_tx_small" or any other (coins). icon_type 0..4
     * picks the box animation; expire_time is in seconds.
     */
    public static class DataBean {
        private String reward_type;
        private String reward_desc;
        private String reward_icon;
        private String reward_title;
        private int icon_type;
        private long expire_time;

        public String getReward_type() {
            return reward_type;
        }

        public String getReward_desc() {
            return reward_desc;
        }

        public String getReward_icon() {
            return reward_icon;
        }

        public String getReward_title() {
            return reward_title;
        }

        public int getIcon_type() {
            return icon_type;
        }

        public long getExpire_time() {
            return expire_time;
        }
    }
}
