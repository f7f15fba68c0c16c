// Stand-in for the ad SDK's feed ad (com.liquid.union.sdk), an outside library no registry serves.
package com.liquid.union.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A feed ad whose view is a plain placeholder ("广告", "Ad", on a solid background). */
public class UnionFeedAd {

    private TextView view;

    public UnionFeedAd(Context context) {
        view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setMinHeight((int) (context.getResources().getDisplayMetrics().density * 120));
    }

    /** The ad's view, or null after release(). */
    public View getView() {
        return view;
    }

    /** Fills the placeholder once it is in its slot. */
    public void render() {
        if (view != null) {
            view.setBackgroundColor(Color.LTGRAY);
            view.setTextColor(Color.DKGRAY);
        }
    }

    /** Detaches and drops the view; getView() returns null afterwards. */
    public void release() {
        if (view != null && view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
