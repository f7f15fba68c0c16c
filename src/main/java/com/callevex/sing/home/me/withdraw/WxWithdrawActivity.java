/*
 * Opens the withdraw page with the amount and notice as intent extras, then shows them. The button
 * sends that amount through WithdrawHelper.withdraw, with empty reward type and challenge level.
 */
package com.callevex.sing.home.me.withdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callevex.sing.R;

import app.guard.WithdrawHelper;

/**
 * WeChat withdraw page: shows the amount and the notice it was opened with; its button withdraws
 * that amount.
 */
public class WxWithdrawActivity extends Activity {

    public static void enterWithdrawActivity(Context context, String money, String notice) {
        Intent intent = new Intent(context, WxWithdrawActivity.class);
        intent.putExtra("money", money);
        intent.putExtra("notice", notice);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the page in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_withdraw);
        final String money = getIntent().getStringExtra("money");
        ((TextView) findViewById(R.id.withdraw_money)).setText(money + "元");
        ((TextView) findViewById(R.id.withdraw_notice)).setText(getIntent().getStringExtra("notice"));
        findViewById(R.id.withdraw_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This page always sends an empty reward type and an empty challenge level.
                WithdrawHelper.withdraw(WxWithdrawActivity.this, Double.parseDouble(money), "", "");
            }
        });
    }
}
