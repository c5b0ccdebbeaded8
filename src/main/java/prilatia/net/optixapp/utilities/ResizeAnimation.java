/*
 * Animates a view's layout width and height in a straight line from the size it had when the
 * animation was built to a target size, rewriting its layout params and requesting a layout on
 * each frame.
 */
package prilatia.net.optixapp.utilities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout size from its current width and height to the given ones.
 */
public class ResizeAnimation extends Animation {
    private final View target;
    private final int startWidth;
    private final int startHeight;
    private final int targetWidth;
    private final int targetHeight;

    public ResizeAnimation(View target, int targetWidth, int targetHeight) {
        this.target = target;
        // The start size is read once here, so a view that has not been laid out yet starts from
        // zero.
        this.startWidth = target.getWidth();
        this.startHeight = target.getHeight();
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At interpolatedTime 0.5, a width going from 100 to 300 is set to 200; the cast drops any
        // fraction.
        target.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        target.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
