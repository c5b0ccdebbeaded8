/*
 * Disposes a subscription only when it exists and is still active.
 */
package prilatia.net.optixapp.utilities.rx;

import io.reactivex.disposables.Disposable;

public final class RxUtils {
    public static void disposeIfNot(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
