/*
 * Dialogs.with binds a context, and alert or items starts a builder wrapped in an Alert. The with
 * methods add buttons and return the same Alert for chaining, and show builds and displays the
 * dialog. Nothing appears until show is called.
 */
package prilatia.net.optixapp.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class Dialogs {
    private final Context context;

    private Dialogs(Context context) {
        this.context = context;
    }

    public static Dialogs with(Context context) {
        return new Dialogs(context);
    }

    public Alert alert(String title, String message) {
        return new Alert(new AlertDialog.Builder(context).setTitle(title).setMessage(message));
    }

    public Alert items(String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        return new Alert(new AlertDialog.Builder(context).setTitle(title).setItems(items, listener));
    }

    public static final class Alert {
        private final AlertDialog.Builder builder;

        Alert(AlertDialog.Builder builder) {
            this.builder = builder;
        }

        public Alert withPositive(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /**
         * The button closes the dialog; closing it with back runs the same listener.
         */
        public Alert withCancel(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            // The listener gets BUTTON_NEGATIVE either way, so it cannot tell back from the
            // button.
            builder.setOnCancelListener(dialog -> listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            return this;
        }

        public AlertDialog show() {
            // Each call creates and shows a new dialog; the return value is the handle for
            // dismissing it.
            return builder.show();
        }
    }
}
