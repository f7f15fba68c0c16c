package com.callevex.sing.home.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video player of the answer pages. isVisibleToUser follows the sing page's visibility (set by
 * SingFragment); the player starts only while it is true.
 */
public class AnswerVideoPlayer extends VideoView {
    public static boolean isVisibleToUser = true;

    public AnswerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        if (isVisibleToUser) {
            super.start();
        }
    }
}
