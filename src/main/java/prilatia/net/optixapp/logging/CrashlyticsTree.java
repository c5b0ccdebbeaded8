/*
 * A Timber tree feeding Crashlytics: each message at warn level or above goes to the Crashlytics
 * log, and any attached throwable is also recorded as a non-fatal exception; the tag is not passed
 * on.
 */
package prilatia.net.optixapp.logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * Hands warnings and errors to Crashlytics; lower priorities are dropped.
 */
public class CrashlyticsTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority < Log.WARN) {
            return;
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(message);
        if (t != null) {
            crashlytics.recordException(t);
        }
    }
}
