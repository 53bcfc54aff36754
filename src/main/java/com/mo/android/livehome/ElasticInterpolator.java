/*
 * Maps animation progress along a curve whose shape is set by the tension.
 */
package com.mo.android.livehome;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

    private final float mTension;

    public ElasticInterpolator(float tension) {
        mTension = tension;
    }

    @Override
    public float getInterpolation(float t) {
        // Shifts t to s = t - 1 so that f = s^4((T+1)s + T) + 1 gives 0 at t=0 and 1 at t=1; with
        // T=1, t=0.75 gives about 1.002, just past the end.
        t -= 1.0f;
        return t * t * t * t * ((mTension + 1) * t + mTension) + 1;
    }
}
