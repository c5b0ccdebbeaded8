/*
 * Builds a vertical message screen in code, from top to bottom: a large title, an HTML message
 * that takes the spare height, an ActionButton and a centred text action. Click listeners are
 * attached afterwards through the two setters, which reach the inner Button and the text view.
 * ActionButton layers a spinner over its button, so callers switch between tapping and waiting
 * with showLoadingAnimation and hideLoadingAnimation.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import prilatia.net.optixapp.R;

/**
 * A full-screen message: a title, a text that may hold links, a primary action button
 * (R.id.primaryActionButton) and a secondary text action (R.id.primaryActionText) under it.
 */
public class InfoMessageLayout extends LinearLayout {
    public final ActionButton primaryActionButton;
    private final TextView secondaryAction;

    public InfoMessageLayout(Context context, String primaryText, String secondaryText, String primaryActionText,
                             String primaryActionDesc) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 24 dp to pixels; at density 2.0 this gives 48 px, used on all four sides and
        // again above and below the message.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(primaryText);
        title.setTextSize(24);
        addView(title);

        TextView message = new TextView(context);
        // The message is parsed as HTML so it can carry links; the links respond to taps only
        // through the movement method set after it.
        message.setText(Html.fromHtml(secondaryText, Html.FROM_HTML_MODE_LEGACY));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setPadding(0, padding, 0, padding);
        // Zero height with weight 1 gives the message all the height left over, which pushes the
        // button and text action to the bottom.
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        primaryActionButton = new ActionButton(context, primaryActionText);
        addView(primaryActionButton);

        secondaryAction = new TextView(context);
        secondaryAction.setId(R.id.primaryActionText);
        secondaryAction.setText(primaryActionDesc);
        secondaryAction.setGravity(Gravity.CENTER);
        secondaryAction.setPadding(0, padding / 2, 0, 0);
        addView(secondaryAction, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPrimaryButtonClickListener(OnClickListener listener) {
        primaryActionButton.button.setOnClickListener(listener);
    }

    public void setSecondaryButtonClickListener(OnClickListener listener) {
        secondaryAction.setOnClickListener(listener);
    }

    /**
     * A button that turns into a spinner while its action runs.
     */
    public static class ActionButton extends FrameLayout {
        private final Button button;
        private final ProgressBar progressBar;

        ActionButton(Context context, String text) {
            super(context);
            button = new Button(context);
            button.setId(R.id.primaryActionButton);
            button.setText(text);
            addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(GONE);
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        /**
         * Disables the button against repeat taps and hides its label by scaling the text width to
         * zero, so the button keeps its size and the centred spinner shows over it;
         * hideLoadingAnimation undoes each step.
         */
        public void showLoadingAnimation() {
            button.setEnabled(false);
            button.setTextScaleX(0f);
            progressBar.setVisibility(VISIBLE);
        }

        public void hideLoadingAnimation() {
            button.setEnabled(true);
            button.setTextScaleX(1f);
            progressBar.setVisibility(GONE);
        }
    }
}
