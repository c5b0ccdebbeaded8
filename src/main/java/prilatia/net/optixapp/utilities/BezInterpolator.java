/*
 * Returns new ease-out PathInterpolators, fast at the start and slowing towards the end.
 */
package prilatia.net.optixapp.utilities;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Cubic Bezier timing curves.
 */
public class BezInterpolator {

    public Interpolator getEaseOutInterpolator() {
        return new PathInterpolator(0f, 0f, 0.58f, 1f);
    }
}
