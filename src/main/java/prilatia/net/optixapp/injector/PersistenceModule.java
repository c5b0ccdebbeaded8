/*
 * Supplies Dagger with the app's storage objects: a database helper, persistence utilities, two
 * private SharedPreferences files, a disk cache in the app cache directory, and two memory caches.
 * Every binding is a singleton, so each injection of a type gets the same instance for the life of
 * the component. The venue manager and the canvas cache are built from other bindings in this
 * module, so the default preferences file and the one MemoryCache instance sit behind them.
 */
package prilatia.net.optixapp.injector;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerImpl;

@Module
public final class PersistenceModule {
    @Provides @Singleton
    public OptixDb provideOptixDatabase(PrilatiaApplication application) {
        return new OptixDb(application);
    }

    @Provides @Singleton
    public PersistenceUtil providePersistenceUtils(PrilatiaApplication application) {
        return new PersistenceUtil(application);
    }

    @Provides @Singleton @Named("presence")
    public SharedPreferences provideSharedPreferences(PrilatiaApplication application) {
        return application.getSharedPreferences(BuildConfig.APPLICATION_ID + ".presence", Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    @Named("default")
    public SharedPreferences provideDefaultPrefs(PrilatiaApplication application) {
        return application.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
    }

    @Provides @Singleton
    public VenueManager provideVenueManager(@Named("default") SharedPreferences sharedPreferences) {
        return new VenueManagerImpl(sharedPreferences);
    }

    @Provides @Singleton public DiskCache provideDiskCache(PrilatiaApplication application) {
        return new DiskCache(application.getCacheDir());
    }

    @Provides @Singleton public MemoryCache provideMemoryCache() {
        return new MemoryCache();
    }

    /**
     * The canvas cache wraps the same singleton MemoryCache that is injected elsewhere, and gets a
     * fresh TimeSource of its own.
     */
    @Provides @Singleton public CanvasMemoryCache provideCanvasMemoryCache(MemoryCache memoryCache) {
        return new CanvasMemoryCache(memoryCache, new TimeSource());
    }
}
