package com.callevex.sing.home.sing.entity;

/**
 * Reply of a lottery that gave fragments or cash, parsed with Gson.
 */
public class FragmentLotteryEntry {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private DialogInfoBean dialog_info;

        public DialogInfoBean getDialog_info() {
            return dialog_info;
        }

        /** type: "phone_fragment", "extract_fragment" or "cash"; count as the server writes it. */
        public static class DialogInfoBean {
            private String type;
            private String count;

            public String getType() {
                return type;
            }

            public String getCount() {
                return count;
            }
        }
    }
}
