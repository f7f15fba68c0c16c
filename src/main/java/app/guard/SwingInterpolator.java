package app.guard;

import android.animation.TimeInterpolator;

/**
 * A pendulum's swing: slow at both ends, fastest in the middle.
 */
public class SwingInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.cos(input * Math.PI)) / 2f;
    }
}
