package prilatia.net.optixapp.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows an API error at once: the error type as the title, the user message (or the detail when
 * there is none) and the code as the text, and one button per ApiErrorDialogButton. The dialog
 * can only be left through its buttons unless a cancel listener is given.
 */
public class ApiErrorDialogUtil {

    public ApiErrorDialogUtil(Context context, int code, String errorType, String detail, String errorMessage,
                              ApiErrorDialogButton button) {
        this(context, code, errorType, detail, errorMessage, button, null, null);
    }

    public ApiErrorDialogUtil(Context context, int code, String errorType, String detail, String errorMessage,
                              ApiErrorDialogButton button, ApiErrorDialogButton secondButton,
                              DialogInterface.OnCancelListener cancelListener) {
        String text = errorMessage != null ? errorMessage : detail;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(errorType)
                .setMessage((text == null ? "" : text + "\n") + "(" + code + ")")
                .setCancelable(cancelListener != null)
                .setOnCancelListener(cancelListener);
        if (button != null) {
            builder.setPositiveButton(button.title, (dialog, which) -> button.action.run());
        }
        if (secondButton != null) {
            builder.setNegativeButton(secondButton.title, (dialog, which) -> secondButton.action.run());
        }
        builder.show();
    }
}
