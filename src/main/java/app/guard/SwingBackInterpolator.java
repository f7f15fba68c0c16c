package app.guard;

import android.animation.TimeInterpolator;

/**
 * The swing back: leaves fast and slows down into the end.
 */
public class SwingBackInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) Math.sin(input * Math.PI / 2);
    }
}
