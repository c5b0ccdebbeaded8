/*
 * Starts the process: builds the Dagger component, injects this application's Picasso and
 * ImageLoader fields, and sets up logging, analytics, crash reporting keys and activity tracking.
 * It then observes the process lifecycle to send launch, foreground and background analytics
 * events. Static helpers hand fragments and contexts the component or this instance by casting the
 * application context, so they work only while that context is a PrilatiaApplication.
 */
package prilatia.net.optixapp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.injector.AppModule;
import prilatia.net.optixapp.injector.DaggerAppComponent;
import prilatia.net.optixapp.injector.NetworkModule;
import prilatia.net.optixapp.injector.PersistenceModule;
import prilatia.net.optixapp.logging.CrashlyticsTree;
import prilatia.net.optixapp.social.SocialHelper;
import prilatia.net.optixapp.utilities.ActivityLifecycleDelegate;
import prilatia.net.optixapp.utilities.ImageLoader;
import prilatia.net.optixapp.utilities.analytics.AmplitudeAnalytics;

import timber.log.Timber;

/**
 * Implements LifecycleObserver so the annotated methods below receive ProcessLifecycleOwner
 * events.
 */
public class PrilatiaApplication extends MultiDexApplication implements LifecycleObserver {

    /**
     * Main component instance, created in the application class,
     * so other components can access and use it.
     */
    private AppComponent component;

    /**
     * Null until component.inject(this) runs in onCreate.
     */
    @Inject
    Picasso picasso;

    @Inject
    ImageLoader imageLoader;

    private SocialHelper socialHelper;

    /**
     * Registered in onCreate; it records running activities for isActivityRunning.
     */
    private final ActivityLifecycleDelegate lifecycleDelegate = new ActivityLifecycleDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
        // The component has to exist before inject fills the @Inject fields, and both happen
        // before anything else in startup uses them.
        component = createAppComponent();
        component.inject(this);
        socialHelper = new SocialHelper(this);
        registerActivityLifecycleCallbacks(lifecycleDelegate);
        // Timber output is dropped until a tree is planted here.
        enableLogging();

        AmplitudeAnalytics.initialize(this);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // These custom keys tag every crash report with the build sha, venue id and app name.
        crashlytics.setCustomKey("git_sha", BuildConfig.GIT_SHA);
        crashlytics.setCustomKey("venue_id", BuildConfig.VENUE_ID);
        crashlytics.setCustomKey("app_name", getString(R.string.app_name));

        // Adding the observer brings it up to the current process state, so the ON_CREATE handler
        // runs once right away.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onAppLaunched() {
        AmplitudeAnalytics.trackEvent(this, "App Launched");
    }

    /**
     * ON_START and ON_STOP describe the whole process going to the foreground or background, not
     * single activities.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
        AmplitudeAnalytics.trackEvent(this, "App Enter Foreground");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        AmplitudeAnalytics.trackEvent(this, "App Enter Background");
    }

    private AppComponent createAppComponent() {
        // AppModule receives this application, so the provided objects can reach an application
        // context.
        return DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .persistenceModule(new PersistenceModule())
                .networkModule(new NetworkModule())
                .build();
    }

    private void enableLogging() {
        // With DEBUG false, as in this build config, logs go to CrashlyticsTree and Stetho is not
        // started.
        if (BuildConfig.DEBUG) {
            enableDebugLogging();
            enableStethoTools();
        } else {
            enableProductionLogging();
        }
    }

    private void enableDebugLogging() {
        Timber.plant(new Timber.DebugTree());
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    private void enableProductionLogging() {
        Timber.plant(new CrashlyticsTree());
    }

    private void enableStethoTools() {
        Stetho.initializeWithDefaults(this);
    }

    private void enableStrictPolicy() {
    }

    /**
     * Gets instance of main application component for injection outside Activity.
     *
     * @param fragment Instance of {@link Fragment}.
     */
    @NonNull
    public static AppComponent appComponent(Fragment fragment) {
        // getActivity() returns null while the fragment is not attached, so the component cannot
        // be reached yet.
        if (fragment.getActivity() == null) {
            throw new IllegalStateException("You must inject when parent activity is ready");
        }
        // Delegates to the Context overload, which casts the activity's application context.
        return appComponent(fragment.getActivity());
    }

    @NonNull
    public static AppComponent appComponent(final Context context) {
        // Fails with ClassCastException if the application is not a PrilatiaApplication.
        return ((PrilatiaApplication) context.getApplicationContext()).component;
    }

    public SocialHelper getSocialHelper() {
        return socialHelper;
    }

    /**
     * Fails with ClassCastException if the application is not a PrilatiaApplication.
     */
    public static PrilatiaApplication instance(final Context context) {
        return ((PrilatiaApplication) context.getApplicationContext());
    }

    public boolean isActivityRunning(String className) {
        return lifecycleDelegate.isActivityRunning(className);
    }
}
