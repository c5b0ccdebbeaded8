/*
 * Pairs a button label with the action ApiErrorDialogUtil runs when that button is tapped.
 */
package prilatia.net.optixapp.utilities;

public class ApiErrorDialogButton {
    final String title;
    final Runnable action;

    public ApiErrorDialogButton(String title, Runnable action) {
        this.title = title;
        this.action = action;
    }
}
