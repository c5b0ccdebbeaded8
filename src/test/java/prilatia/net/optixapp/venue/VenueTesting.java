/*
 * Builds a VenueRepository with fresh caches and blocks on its Single streams. outcome and value
 * wait for a stream's result. venueData and remove edit the stub server's live JSON, and
 * newProcess drops a store's static singleton.
 */
package prilatia.net.optixapp.venue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache;
import prilatia.net.optixapp.injector.NetworkModule;
import prilatia.net.optixapp.persistence.DiskCache;
import prilatia.net.optixapp.persistence.MemoryCache;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.utilities.TimeSource;
import stubserver.StubServer;

import okhttp3.OkHttpClient;

/** Builds VenueRepository the way AppModule does and waits for its streams. */
final class VenueTesting {
    static final String EMAIL = "alex.rivera@example.com";
    static final String PASSWORD = "Prilatia#2024";

    static VenueRepository repository(PrilatiaApplication app) {
        // Static fields outlive every repository, so without this a new one would start with the
        // previous test's memory copy.
        APIVenueService.venue = null;
        APIVenueService.venueLocations = null;
        NetworkModule network = new NetworkModule();
        OkHttpClient client = network.provideOkHttpClient();
        // The same MemoryCache goes to the repository and to CanvasMemoryCache, so they share
        // entries. The DiskCache lives in the app's cache directory and outlasts this repository.
        MemoryCache memory = new MemoryCache();
        return new VenueRepository(app, new VenueManagerImpl(app.getSharedPreferences("prilatia.net.optixapp.flockmpls", 0)), new AuthManager(app),
                network.provideRetrofit(client, network.provideGson()), network.provideApolloClient(client), memory,
                new DiskCache(app.getCacheDir()), new CanvasMemoryCache(memory, new TimeSource()));
    }

    /** The value, or the error, the single ends with. */
    static Object outcome(Single<?> single) {
        AtomicReference<Object> out = new AtomicReference<>();
        // Value and error go to the same setter; RxJava 2 lets no Single emit null, so a non-null
        // out means the single has ended.
        single.subscribe(out::set, out::set);
        StubBackend.await(() -> out.get() != null);
        return out.get();
    }

    @SuppressWarnings("unchecked")
    static <T> T value(Single<T> single) {
        Object out = outcome(single);
        if (out instanceof Throwable) throw new AssertionError((Throwable) out);
        return (T) out;
    }

    static JsonObject venueData(StubServer server, int venueId) {
        for (JsonElement e : server.data.getAsJsonArray("venues")) {
            // Returns the server's own object, so setting a property on it changes what the server
            // serves next.
            if (e.getAsJsonObject().get("venue_id").getAsInt() == venueId) return e.getAsJsonObject();
        }
        throw new AssertionError("no venue " + venueId);
    }

    /** Drops the data's entries of the array whose field has the value. */
    static void remove(StubServer server, String array, String field, int value) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray(array)) {
            // Each entry needs the field, or get(field) gives null and this throws. For example,
            // location_id 4101 keeps every other location.
            if (e.getAsJsonObject().get(field).getAsInt() != value) kept.add(e);
        }
        server.data.add(array, kept);
    }

    /** Forgets a store's singleton, as a new process would. */
    static void newProcess(Class<?> store, String field) throws ReflectiveOperationException {
        Field f = store.getDeclaredField(field);
        f.setAccessible(true);
        // Only works for a static field; on an instance field, set(null, null) throws
        // NullPointerException.
        f.set(null, null);
    }
}
