package com.callevex.sing.home.me.withdraw;

/**
 * "data" of a successful withdraw reply, parsed with Gson. title holds cash_num and content may
 * hold next_level; both are highlighted in the success dialog.
 */
public class WithdrawSuccessEntity {

    private String cash_num;
    private int next_level;
    private String title;
    private String content;
    private String btn_desc;

    public String getCash_num() {
        return cash_num;
    }

    public int getNext_level() {
        return next_level;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBtn_desc() {
        return btn_desc;
    }
}
