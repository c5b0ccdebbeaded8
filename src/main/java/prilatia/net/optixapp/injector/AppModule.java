/*
 * Supplies the application object given at construction, and a singleton VenueRepository built
 * from it plus network, auth and cache dependencies pulled from the graph.
 */
package prilatia.net.optixapp.injector;

import com.apollographql.apollo.ApolloClient;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;
import retrofit2.Retrofit;

@Module
public final class AppModule {
    private final PrilatiaApplication application;

    public AppModule(PrilatiaApplication application) {
        this.application = application;
    }

    /**
     * Unscoped, but it returns the same stored field, so every injection gets that one
     * application.
     */
    @Provides
    public PrilatiaApplication provideApplication() {
        return application;
    }

    @Provides @Singleton
    public VenueRepository provideVenueRepository(PrilatiaApplication app, VenueManager venueManager,
            AuthManager authManager, Retrofit retrofit, ApolloClient apollo, MemoryCache memoryCache,
            DiskCache diskCache, CanvasMemoryCache canvasMemoryCache) {
        return new VenueRepository(app, venueManager, authManager, retrofit, apollo, memoryCache, diskCache,
                canvasMemoryCache);
    }
}
