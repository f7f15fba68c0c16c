/*
 * Mirrors the invite-page reply: a status code, and data holding master_info about the inviter and
 * rule_info with the energy values and the withdraw steps that the two grid adapters show. Gson
 * fills fields by name, so each field name must match its JSON key exactly; renaming one, odd
 * spellings included, leaves it unfilled.
 */
package com.callevex.sing.home.virus.entry;

import java.util.List;

/**
 * The invite page: the user's master and the energy rules, parsed with Gson.
 */
public class VirusHomeEntry {

    private int code;
    /**
     * Stays null when the reply has no data object, so callers must check it before going deeper.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private MasterInfoBean master_info;
        private RuleInfoBean rule_info;

        public MasterInfoBean getMaster_info() {
            return master_info;
        }

        public RuleInfoBean getRule_info() {
            return rule_info;
        }

        /** The user who invited this one; an empty master_name means none yet. */
        public static class MasterInfoBean {
            /**
             * Gson leaves this null when the key is absent, so a check for an empty name alone
             * would not catch that case.
             */
            private String master_name;
            private String master_head;
            private String master_code;
            /**
             * Kept as a String, so the amount is shown as sent with no number formatting.
             */
            private String master_money;

            public String getMaster_name() {
                return master_name;
            }

            public String getMaster_head() {
                return master_head;
            }

            public String getMaster_code() {
                return master_code;
            }

            public String getMaster_money() {
                return master_money;
            }
        }

        /** Energy per invited friend and per second-level friend, and the withdraw steps. */
        public static class RuleInfoBean {
            /**
             * All four energy values are strings; any arithmetic on them needs parsing first.
             */
            private String friend_invite_energy;
            private String firend_contribute_energy;
            private String second_invite_energy;
            private String second_contribute_energy;
            /**
             * Stays null when the key is absent; both grid adapters then show no cells.
             */
            private List<InviteExtractListBean> invite_extract_list;

            public String getFriend_invite_energy() {
                return friend_invite_energy;
            }

            public String getFirend_contribute_energy() {
                return firend_contribute_energy;
            }

            public String getSecond_invite_energy() {
                return second_invite_energy;
            }

            public String getSecond_contribute_energy() {
                return second_contribute_energy;
            }

            public List<InviteExtractListBean> getInvite_extract_list() {
                return invite_extract_list;
            }

            /** One withdraw step: the energy it needs and the cash it pays. */
            public static class InviteExtractListBean {
                /**
                 * An int, while money beside it is a String, so a step reads, for example, energy
                 * 100 with money "5".
                 */
                private int energy;
                private String money;

                public int getEnergy() {
                    return energy;
                }

                public String getMoney() {
                    return money;
                }
            }
        }
    }
}
