/*
 * Carries the status code and, two levels down under data and dialog_info, how many fragments the
 * sign-in gave.
 */
package com.callevex.sing.home.sing.entity;

/**
 * Reply of a sign-in that gave fragments, parsed with Gson.
 */
public class FragmentSignEntry {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    /**
     * Stays null when the reply has no data object, so getData().getDialog_info().getCount() would
     * then throw.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private DialogInfoBean dialog_info;

        public DialogInfoBean getDialog_info() {
            return dialog_info;
        }

        public static class DialogInfoBean {
            private int count;

            public int getCount() {
                return count;
            }
        }
    }
}
