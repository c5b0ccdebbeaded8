/*
 * Implements the activity lifecycle callbacks, but only creation and destruction change the
 * per-name count, so a stopped activity still counts as running. isActivityRunning reads that
 * count for a simple class name.
 */
package prilatia.net.optixapp.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the activities created and not yet destroyed, by simple class name.
 */
public class ActivityLifecycleDelegate implements Application.ActivityLifecycleCallbacks {
    private final Map<String, Integer> running = new HashMap<>();

    public boolean isActivityRunning(String simpleClassName) {
        Integer count = running.get(simpleClassName);
        // A name never seen, or one counted back down to 0, gives false.
        return count != null && count > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // merge inserts 1 for a new name and adds 1 otherwise. Two screens of one class give 2,
        // and destroying one leaves 1, still running. Classes that share a simple name share one
        // count.
        running.merge(activity.getClass().getSimpleName(), 1, Integer::sum);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        running.merge(activity.getClass().getSimpleName(), -1, Integer::sum);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
