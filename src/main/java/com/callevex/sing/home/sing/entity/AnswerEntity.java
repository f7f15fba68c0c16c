/*
 * Plain Gson target. The field names are the JSON keys, so renaming a field stops it from being
 * filled, and keys missing from the reply leave the default 0 or null. The nested beans mirror
 * dialog_info, its pBtnsInfo button and ad_reward_info, and only getters are exposed.
 */
package com.callevex.sing.home.sing.entity;

/**
 * "data" of a task reward reply (small_extract, ad_reward), parsed with Gson. reward is coins, or
 * cash when dialog_info.reward_type is "cash".
 */
public class AnswerEntity {

    /**
     * Read as coins or as cash depending on dialog_info.reward_type; dialog_info itself may be
     * absent.
     */
    private double reward;
    private String desc;
    private DialogInfoBean dialog_info;
    private AdRewardInfoBean ad_reward_info;

    public double getReward() {
        return reward;
    }

    public String getDesc() {
        return desc;
    }

    public DialogInfoBean getDialog_info() {
        return dialog_info;
    }

    public AdRewardInfoBean getAd_reward_info() {
        return ad_reward_info;
    }

    public static class DialogInfoBean {
        private String strTitleInfo;
        private String reward_type;
        /**
         * An int flag as the server sends it; 0 when the key is absent.
         */
        private int force_video;
        /**
         * Filled from the key pBtnsInfo; its getter is named getPBtnsInfo.
         */
        private PBtnsInfoBean pBtnsInfo;

        public String getStrTitleInfo() {
            return strTitleInfo;
        }

        public String getReward_type() {
            return reward_type;
        }

        public int getForce_video() {
            return force_video;
        }

        public PBtnsInfoBean getPBtnsInfo() {
            return pBtnsInfo;
        }
    }

    /** The popup's main button: strBtnType "go_ad_reward" or "go_answer". */
    public static class PBtnsInfoBean {
        private String strBtnType;

        public String getStrBtnType() {
            return strBtnType;
        }
    }

    /** What the reward video report (ad_reward) sends back. */
    public static class AdRewardInfoBean {
        private String ad_type;
        private String task_order_num;
        private String task_level;
        private String question_id;

        public String getAd_type() {
            return ad_type;
        }

        public String getTask_order_num() {
            return task_order_num;
        }

        public String getTask_level() {
            return task_level;
        }

        public String getQuestion_id() {
            return question_id;
        }
    }

    @Override
    public String toString() {
        // Prints only reward and desc and leaves out the nested beans.
        return "AnswerEntity{reward=" + reward + ", desc=" + desc + "}";
    }
}
