package com.callevex.sing.home.virus.entry;

import java.util.List;

/**
 * The user's invited friends (apprentices) and their friends, parsed with Gson.
 */
public class VirusAllEntry {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FriendsBean> friends;
        private List<FriendsBean> grand_friends;

        public List<FriendsBean> getFriends() {
            return friends;
        }

        public List<FriendsBean> getGrand_friends() {
            return grand_friends;
        }

        /** One friend: name, head image URL, energy given to the user, join date. */
        public static class FriendsBean {
            private String nick_name;
            private String head_img;
            private int energy;
            private String create_time;

            public String getNick_name() {
                return nick_name;
            }

            public String getHead_img() {
                return head_img;
            }

            public int getEnergy() {
                return energy;
            }

            public String getCreate_time() {
                return create_time;
            }
        }
    }
}
