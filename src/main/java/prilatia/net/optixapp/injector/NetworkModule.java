/*
 * Builds the networking singletons: one OkHttpClient shared by Retrofit and Apollo, one Gson, and
 * Picasso wrapped by an ImageLoader. apiPath and graphqlPath read the system property on every
 * call. A property set before Retrofit or Apollo is first built therefore takes effect. Later
 * changes reach only code that calls these methods directly, such as LoginSsoActivity's sign-on
 * URL.
 */
package prilatia.net.optixapp.injector;

import com.apollographql.apollo.ApolloClient;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.utilities.ImageLoader;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The base URLs come from BuildConfig unless the system properties prilatia.api_path and
 * prilatia.graphql_path point the app at another server.
 */
@Module
public final class NetworkModule {
    public static String apiPath() {
        return System.getProperty("prilatia.api_path", BuildConfig.API_PATH);
    }

    public static String graphqlPath() {
        return System.getProperty("prilatia.graphql_path", BuildConfig.GRAPHQL_PATH);
    }

    @Provides @Singleton
    public OkHttpClient provideOkHttpClient() {
        return new OkHttpClient();
    }

    @Provides @Singleton
    public Gson provideGson() {
        return new Gson();
    }

    @Provides @Singleton
    public Retrofit provideRetrofit(OkHttpClient client, Gson gson) {
        // Retrofit's baseUrl rejects a path not ending in "/". Converters are tried in the order
        // added, so scalars handles String and primitive bodies first and Gson takes the rest. The
        // Rx adapter lets service methods return Single or Observable.
        return new Retrofit.Builder()
                .baseUrl(apiPath())
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Provides @Singleton
    public ApolloClient provideApolloClient(OkHttpClient client) {
        return ApolloClient.builder().serverUrl(graphqlPath()).okHttpClient(client).build();
    }

    @Provides @Singleton
    public Picasso providePicasso(PrilatiaApplication application) {
        return Picasso.with(application);
    }

    @Provides @Singleton
    public ImageLoader provideImageLoader(Picasso picasso) {
        return new ImageLoader(picasso);
    }
}
