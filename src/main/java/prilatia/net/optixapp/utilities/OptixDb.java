package prilatia.net.optixapp.utilities;

import android.content.Context;

/** The app's local database; clearAll drops it with everything stored in it. */
public class OptixDb {
    private static final String NAME = "optix.db";

    private final Context context;

    public OptixDb(Context context) {
        this.context = context;
    }

    public void clearAll() {
        context.deleteDatabase(NAME);
    }
}
