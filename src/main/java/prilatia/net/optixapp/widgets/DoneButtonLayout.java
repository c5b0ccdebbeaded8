/*
 * Frame holding one full-width button whose title comes from a string resource; screens attach its
 * action through setPrimaryButtonClickListener, which replaces any earlier listener on that
 * button.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import prilatia.net.optixapp.R;

/**
 * A bar at the bottom of a screen with one "Done" button.
 */
public class DoneButtonLayout extends FrameLayout {
    private final Button button;

    public DoneButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        button.setText(R.string.done_button_title);
        // Full width, with a height that fits the text.
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPrimaryButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
