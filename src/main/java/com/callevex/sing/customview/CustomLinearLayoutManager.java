/*
 * Adds nothing to LinearLayoutManager: its one constructor passes the context up, which gives the
 * default vertical list.
 */
package com.callevex.sing.customview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The LinearLayoutManager the dialogs' lists use.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
