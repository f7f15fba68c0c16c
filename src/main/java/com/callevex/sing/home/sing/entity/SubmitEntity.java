package com.callevex.sing.home.sing.entity;

/**
 * "data" of a submit_answer reply, parsed with Gson. dialog_info.dialogType picks the result
 * dialog: 3 withdraw, 4 withdraw guide or questionnaire, 11 double reward, else the plain result.
 */
public class SubmitEntity {

    private double reward;
    private int next_extract;
    /** "1" when the answer was a relive (second try), else "0". */
    private String is_relive;
    private DialogInfoBean dialog_info;
    private AdRewardInfoBean ad_reward_info;

    public double getReward() {
        return reward;
    }

    public int getNext_extract() {
        return next_extract;
    }

    public String getIs_relive() {
        return is_relive;
    }

    public DialogInfoBean getDialog_info() {
        return dialog_info;
    }

    public AdRewardInfoBean getAd_reward_info() {
        return ad_reward_info;
    }

    public static class DialogInfoBean {
        private int dialogType;
        private String strTitleInfo;
        private String strMessageInfo;
        private String reward_type;
        private int force_video;
        private double ratio;
        private String ad_reward;
        private PBtnsInfoBean pBtnsInfo;

        public int getDialogType() {
            return dialogType;
        }

        public String getStrTitleInfo() {
            return strTitleInfo;
        }

        public String getStrMessageInfo() {
            return strMessageInfo;
        }

        public String getReward_type() {
            return reward_type;
        }

        public int getForce_video() {
            return force_video;
        }

        public double getRatio() {
            return ratio;
        }

        public String getAd_reward() {
            return ad_reward;
        }

        public PBtnsInfoBean getPBtnsInfo() {
            return pBtnsInfo;
        }
    }

    public static class PBtnsInfoBean {
        private String text;

        public String getText() {
            return text;
        }
    }

    /** The reward video report's info, with the song it was for. */
    public static class AdRewardInfoBean extends AnswerEntity.AdRewardInfoBean {
        private String music_id;

        public String getMusic_id() {
            return music_id;
        }
    }
}
