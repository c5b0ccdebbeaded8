/*
 * Provides a shared base activity that injects the local database, venue repository and
 * persistence helper, locks screens to portrait, and restarts the app from MainActivity when a
 * subclass needs venue data that is no longer in memory. It owns a loading overlay that is added
 * straight to the WindowManager. Two background threads manage it: one delays its appearance by
 * half a second, and the other holds it on screen for at least one second. A hide request that
 * arrives during that hold is stored in two flags and replayed when the hold ends. It also handles
 * logout, venue switching and cookie clearing, checks the accepted terms on each start, and builds
 * API error dialogs from thrown exceptions.
 */
package prilatia.net.optixapp.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import javax.inject.Inject;

import org.json.JSONException;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.exceptions.ApiRequestException;
import prilatia.net.optixapp.geolocation.LocationMachine;
import prilatia.net.optixapp.geolocation.geofence.GeoFenceInitializer;
import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.login.LoginEmailActivity;
import prilatia.net.optixapp.login.LoginFlowUtil;
import prilatia.net.optixapp.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.login.LoginSsoActivity;
import prilatia.net.optixapp.notifications.NotificationUtils;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.BezInterpolator;
import prilatia.net.optixapp.utilities.GraphqlException;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.ResizeAnimation;
import prilatia.net.optixapp.utilities.analytics.AmplitudeAnalytics;
import prilatia.net.optixapp.utilities.analytics.AnalyticsActivity;
import prilatia.net.optixapp.venue.VenueManagerFactory;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Logout callbacks arrive through APIAuthService_Logout. logout() passes this activity as both the
 * context and the listener, so either apiAuthService_LogoutSuccess or apiAuthService_LogoutFailed
 * leads into finishLogout.
 */
public abstract class GenericActivity extends AnalyticsActivity implements APIAuthService.APIAuthService_Logout {


    /**
     * These three fields are filled by getAppComponent().inject(this) in onCreate and are null
     * before that; finishLogout and switchVenue depend on them.
     */
    @Inject
    OptixDb optixDb;
    @Inject
    VenueRepository venueRepository;
    @Inject
    PersistenceUtil persistenceUtil;

    protected Toolbar toolbar;

    /**
     * Holds the custom button currently on the toolbar, so setToolbarRightButton can remove it
     * before adding a replacement.
     */
    private  Button rightToolbarButton;

    /**
     * Overlay view attached to the WindowManager. While it is non-null an overlay exists, either
     * pending or visible, and further showLoadingScreen calls do nothing until removeLoadingScreen
     * sets it back to null.
     */
    private  View loadingScreen;
    /**
     * Runs the one-second minimum display time. While it is alive, hideLoadingScreen defers
     * instead of removing the overlay. It is set to null on the UI thread when the wait ends.
     */
    private Thread loadingScreenDismissBlockingThread;
    /**
     * Runs the half-second delay before a non-immediate overlay becomes visible; interrupting it
     * cancels the reveal.
     */
    private Thread loadingScreenThread;
    /**
     * Non-null only while the 100 ms delayed removal from loadingScreenAnimationCompleted(true) is
     * pending. onPause skips its own hide during that window and leaves the pending removal to
     * run.
     */
    private Handler loadingScreenAnimationCompletionDismissHandler;

    /**
     * A deferred hide request recorded by hideLoadingScreen during the minimum display time,
     * together with the animation choice to replay with it. After the replay they are reset to
     * false and true.
     */
    private boolean loadingScreenDismissalFlag = false;
    private boolean loadingScreenDismissalAnimationFlag = true;

    /**
     * When true, onCreate restarts the app if the static venue or venue locations are missing. The
     * value is read inside onCreate, so a subclass must set it before super.onCreate runs, for
     * example in a field initializer.
     */
    protected boolean requireVenueInfo = false;

    /**
     * Set in onPostResume and cleared in onPause; forceActivityResume can set it earlier.
     */
    private boolean isResumed = false;

    /**
     * Gates the terms check in onStart; subclasses turn it off through
     * setAllowTermsAndConditionsCheck.
     */
    private boolean termsAndConditionsCheckEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before anything that reads optixDb, venueRepository or
        // persistenceUtil.
        getAppComponent().inject(this);

        // Initialise APIService
        APIService.getInstance(getApplicationContext());

        // Restarts from MainActivity in a new task that clears the current one. This onCreate
        // still returns normally, and the portrait lock is skipped in this branch.
        if (recreateState()) {
            AmplitudeAnalytics.trackEvent(this, "Recreate State");

            // Restart the App
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Returns true only when requireVenueInfo is set and either APIVenueService.venue or
     * venueLocations is null; every other combination returns false.
     */
    private Boolean recreateState() {
        if (requireVenueInfo) {
            if (APIVenueService.venue == null || APIVenueService.venueLocations == null) {
                return true;
            }
        }

        return false;
    }

    protected AppComponent getAppComponent() {
        return PrilatiaApplication.appComponent(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so returning to any screen can redirect to
        // the updated terms screen.
        checkAcceptedTermsAndConditions();

    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        // If a 100 ms delayed removal is pending, it is left to do the teardown. Otherwise the
        // overlay is removed without animation, so it does not stay in the window while the
        // activity is paused.
        if (loadingScreenAnimationCompletionDismissHandler == null) {
            hideLoadingScreen(false);
        }
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // This is called on the UI thread, so hideLoadingScreen's runOnUiThread body runs at once
        // and interrupts any pending reveal. removeLoadingScreen then detaches the overlay even if
        // the minimum-display thread caused the hide to defer.
        hideLoadingScreen(false);
        removeLoadingScreen();
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow (android.R.id.home) goes through onBackPressed, so it also cancels
     * this activity's pending API requests and tries parent navigation first.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean isActivityResumed() {
        return isResumed;
    }

    public void forceActivityResume() {
        isResumed = true;
    }

    /**
     * requestWindowFeature has to be called before content is added, so this belongs before
     * setContentView. Both the framework action bar and the AppCompat action bar are hidden,
     * because either one may be present.
     */
    protected void hideActionAndtitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.setDisplayShowTitleEnabled(false);
        }

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

    protected void setupDefaultToolbar(int titleResID) {
        String title = getString(titleResID);
        this.setupDefaultToolbar(title);
    }

    /**
     * Requires a Toolbar with id toolbar in the already-set layout, so it must be called after
     * setContentView; otherwise it throws IllegalArgumentException. The action bar's own title is
     * turned off and the title is set on the toolbar itself, with the up arrow enabled.
     */
    protected void setupDefaultToolbar(final String title) {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new IllegalArgumentException("Could not find toolbar with id @toolbar in the layout. Check the XML file.");
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle(title);
    }

    /**
     * Uses toolbar directly, so setupDefaultToolbar must have run first. A null button only
     * removes the current one; a non-null button is pinned to the end edge at wrap-content size.
     */
    public void setToolbarRightButton(final Button button) {

        if(rightToolbarButton != null) {
            toolbar.removeView(rightToolbarButton);
        }

        if(button != null) {
            rightToolbarButton = button;

            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            rightToolbarButton.setLayoutParams(params);
            toolbar.addView(button, params);
        }
    }

    //region -------------- APIAuthService_Logout --------------------------

    public void logout() {
        // The overlay is shown right after the logout request starts. It is hidden either in the
        // failure callback or in activityAfterLogout.
        APIAuthService authService = new APIAuthService(this);
        authService.logout(this, this);

        showLoadingScreen();
    }

    /**
     * Tears down services and caches like finishLogout does, but flushes only the unread count
     * instead of all persisted data. It records the current venue id as the switching venue and
     * opens the venue list rather than a login screen.
     */
    public void switchVenue() {
        AmplitudeAnalytics.trackEvent(this, "Switching Venue");

        optixDb.clearAll();

        // Only clear unread count
        persistenceUtil.flushOnlyUnreadCount();

        // Cancel alarms
        BookingService.sync(this);

        // Cancel outstanding notifications
        NotificationUtils.clearDisplayedNotificationsIfAny(this);

        // Stop geofencing
        LocationMachine.shutdown(this);

        // Stop daily sync engine
        SyncManager.cancelDailySync(this);

        // Shutdown geofences
        GeoFenceInitializer.release(this);

        // Clear session cookies
        clearCookies(this);

        //Save switching venue id
        PersistenceUtil.setSwitchingVenueId(this, VenueManagerFactory.Companion.getInstance(this).getManager().getVenueId());

        // Navigate to the Venue list screen
        OptixNavUtils.Login.showUserVenueList(this);
    }

    /**
     * API 22 (Lollipop MR1) and later use removeAllCookies with no callback, then flush to write
     * the change to storage. Older releases go through CookieSyncManager: start sync, remove all
     * and session cookies, then stop and force a sync.
     */
    public void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            //the new way
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // old way: clear as little as possible in case this devices are syncing
            CookieSyncManager cookieSyncMngr = CookieSyncManager
                    .createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
    // --------------Loading screen--------------------------

    public void showLoadingScreen() {
        showLoadingScreen(true, false);
    }

    public void showLoadingScreen(final boolean showImmediately) {
        showLoadingScreen(true, showImmediately);
    }

    /**
     * Does anything only when no overlay exists. showProgressBar is applied once at inflation, so
     * later calls cannot change it. The view is added to the window invisible right away, then
     * revealed either at once or after 500 ms on a background thread. Every reveal starts the
     * one-second minimum display thread.
     */
    public void showLoadingScreen(final boolean showProgressBar, final boolean showImmediately) {
        if (loadingScreen == null) {
            //Initialise the loading screen graphicView
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated from the application context with no parent, because it is attached to the
            // WindowManager rather than to the activity's view tree.
            loadingScreen = inflater.inflate(R.layout.loading_screen, null);

            if(loadingScreen == null) {
                return;
            }

            ProgressBar progressBar = loadingScreen.findViewById(R.id.completion_progress_bar);

            if (showProgressBar) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }

            //Hide the loading screen
            loadingScreen.setVisibility(View.INVISIBLE);

            // Creates a full-screen translucent application window. FLAG_NOT_FOCUSABLE means it
            // never takes key focus, and FLAG_NOT_TOUCH_MODAL lets touches outside its bounds
            // reach the windows behind it.
            final WindowManager.LayoutParams params
                    = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    , PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            windowManager.addView(loadingScreen, params);

            if (showImmediately) {
                if (loadingScreen != null) {
                    loadingScreen.setVisibility(View.VISIBLE);
                    initiateDismissBlockingThread();
                }
            } else {
                // An interrupt during the sleep skips the reveal and runs the catch block, which
                // hides the overlay if it still exists. The null check on the UI thread covers an
                // overlay that was removed while the thread waited.
                loadingScreenThread = new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(500); // Waits for 0.5 second
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (loadingScreen != null) {
                                            loadingScreen.setVisibility(View.VISIBLE);
                                            initiateDismissBlockingThread();
                                        }
                                    } catch (Exception e1) {
                                        Log.d("Exception", "loadingscreen1: " + e1.toString());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.d("Exception", "loadingscreen2: " + e.toString());
                            this.interrupt();
                            if (loadingScreen != null) {
                                hideLoadingScreen(false);
                            }
                        }
                    }
                };
                loadingScreenThread.start();
            }
        } else {
            // A second request while an overlay exists is ignored; only immediate requests are
            // logged.
            if (showImmediately) {
                AppUtil.debug("Another loading screen is already scheduled to be displayed");
            }
        }
    }

    /**
     * Enforces a minimum on-screen time of one second. Example: reveal at 0 ms, then a hide at 300
     * ms sets the flag, and the overlay is removed at about 1000 ms. With no hide request, the
     * overlay stays up; a later hide then acts at once because this field is null by then.
     */
    private void initiateDismissBlockingThread() {
        loadingScreenDismissBlockingThread = new Thread() {
            public void run() {
                try {
                    Thread.sleep(1000); // Waits for 1 second
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Cleared first so that the replayed hideLoadingScreen below is not
                            // deferred again.
                            loadingScreenDismissBlockingThread = null;
                            try {
                                Log.d("Exception", "loadingScreenDismissalFlag: " + loadingScreenDismissalFlag);
                                if (loadingScreenDismissalFlag) {
                                    if (loadingScreen != null) {
                                        hideLoadingScreen(loadingScreenDismissalAnimationFlag);
                                        loadingScreenDismissalAnimationFlag = true;
                                        loadingScreenDismissalFlag = false;
                                    }
                                }
                            } catch (
                                    Exception e2) {
                                Log.d("Exception", "loadingscreen3: " + e2.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.d("Exception", "loadingscreen4: " + e.toString());
                }
            }
        };
        loadingScreenDismissBlockingThread.start();
    }

    /**
     * Interrupting the delay thread makes its catch block hide the overlay before it appears. Once
     * the reveal has happened, this has no effect.
     */
    public void stopLoadingThread() {
        if (loadingScreenThread != null) {
            if (loadingScreenThread.isAlive()) {
                loadingScreenThread.interrupt();
            }
        }
    }

    /**
     * Always switches to the UI thread. It first cancels any pending reveal, then either defers
     * while the minimum display time runs or removes the overlay. With completionAnimation, the
     * tick container runs a 350 ms ease-out ResizeAnimation built from the progress bar's measured
     * width and height, and removal goes through the overridable loadingScreenAnimationCompleted.
     */
    public void hideLoadingScreen(final boolean completionAnimation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingScreenThread != null) {
                    if (loadingScreenThread.isAlive()) {
                        loadingScreenThread.interrupt();
                    }
                }
                if (loadingScreenDismissBlockingThread != null) {
                    if (loadingScreenDismissBlockingThread.isAlive()) {
                        // Can't dismiss immediately, dismiss after it has finished
                        loadingScreenDismissalFlag = true;
                        loadingScreenDismissalAnimationFlag = completionAnimation;
                        return;
                    }
                }
                if (loadingScreen != null) {
                    if(completionAnimation) {
                        ViewGroup tickContainer = loadingScreen.findViewById(R.id.completion_tick_view_group);
                        ProgressBar progressBar = loadingScreen.findViewById(R.id.completion_progress_bar);
                        ResizeAnimation resizeAnimation = new ResizeAnimation(tickContainer, progressBar.getWidth(), progressBar.getHeight());
                        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                try {
                                    // Keeps the finished tick visible for 750 ms before
                                    // loadingScreenAnimationCompleted runs.
                                    Thread.sleep(750); // Waits for .75 second
                                    loadingScreenAnimationCompleted();
                                } catch (Exception e1) {
                                    Log.d("exception", "Timer Error");
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });
                        resizeAnimation.setInterpolator(new BezInterpolator().getEaseOutInterpolator());
                        resizeAnimation.setDuration(350);
                        tickContainer.startAnimation(resizeAnimation);
                    } else {
                        removeLoadingScreen();
                    }
                }
            }
        });
    }

    /**
     * Follows the same completion path as hideLoadingScreen, but without the UI-thread hop, the
     * thread checks or the ease-out interpolator. It requires loadingScreen to be non-null when
     * completionAnimation is true.
     */
    private void removeLoadingScreenWithAnimation(final boolean completionAnimation) {
        if(completionAnimation) {
            ViewGroup tickContainer = loadingScreen.findViewById(R.id.completion_tick_view_group);
            ProgressBar progressBar = loadingScreen.findViewById(R.id.completion_progress_bar);
            ResizeAnimation resizeAnimation = new ResizeAnimation(tickContainer, progressBar.getWidth(), progressBar.getHeight());
            resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        Thread.sleep(750); // Waits for .75 second
                        loadingScreenAnimationCompleted();
                    } catch (Exception e1) {
                        Log.d("exception", "Timer Error");
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            resizeAnimation.setDuration(350);
            tickContainer.startAnimation(resizeAnimation);
        } else {
            removeLoadingScreen();
        }
    }

    /**
     * Detaches the overlay and clears the reference even when removeView throws, so a later
     * showLoadingScreen can inflate a fresh one. IllegalArgumentException covers a view that is
     * not attached to this window manager.
     */
    protected void removeLoadingScreen() {
        if (loadingScreen != null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if(windowManager != null) {
                try {
                    if(loadingScreen != null) {
                        windowManager.removeView(loadingScreen);
                    }
                }catch (IllegalArgumentException e){
                    Log.e("exception", "IllegalArgumentException loading screen error: "+e.toString());
                }catch (IllegalStateException e) {
                    Log.e("exception", "IllegalStateException loading screen error: "+e.toString());
                }
            }
            loadingScreen = null;
        }
    }

    /**
     * Default end of the completion animation. Subclasses can override it, for example to delay
     * removal through loadingScreenAnimationCompleted(true).
     */
    protected void loadingScreenAnimationCompleted() {
        removeLoadingScreen();
    }

    /**
     * With the delay, removal runs 100 ms later on a Handler bound to the calling thread's looper.
     * The handler field marks that removal as pending, so onPause does not hide the overlay first.
     */
    protected final void loadingScreenAnimationCompleted(final boolean delayForActivityTransition) {
        if (delayForActivityTransition) {
            loadingScreenAnimationCompletionDismissHandler = new Handler();
            loadingScreenAnimationCompletionDismissHandler.postDelayed(new Runnable() {
                public void run() {
                    loadingScreenAnimationCompletionDismissHandler = null;
                    removeLoadingScreen();
                }
            }, 100);
        } else {
            removeLoadingScreen();
        }
    }
    //endregion

    //region -------- Terms and Conditions --------------------------

    protected void setAllowTermsAndConditionsCheck(boolean allow) {
        // Only affects the check if it is set before onStart, for example in onCreate.
        termsAndConditionsCheckEnabled = allow;
    }

    /**
     * Returns early when the check is disabled or the user is not logged in. The stored accepted
     * version is passed as a string to shouldDisplayUpdate, and a true result opens the updated
     * terms screen.
     */
    private void checkAcceptedTermsAndConditions() {
        if (!termsAndConditionsCheckEnabled) {
            return;
        }
        
        if (!APIAuthService.isLoggedIn(this)) {
            return;
        }

        int acceptedTermsAndConditionsVersion = PersistenceUtil.getAcceptedTermsAndConditionsVersion(this);
        if(TermsUpdateActivity.shouldDisplayUpdate(String.valueOf(acceptedTermsAndConditionsVersion))) {
            OptixNavUtils.Misc.openUpdatedTermsAndConditionsScreen(this);
        }
    }

    //endregion

    //region --------- Application lifecylce --------------------

    @Override
    public void onBackPressed()
    {
        // Cancels pending API requests tagged with this activity before leaving. If
        // navigateUpToParentActivity returns false, the default back behaviour runs instead.
        APIService.getInstance(this).cancelAllRequestsFromContext(this);

        if (!OptixNavUtils.navigateUpToParentActivity(this)) {
            super.onBackPressed();
        }
    }

    //endregion

    @Override
    public void apiAuthService_LogoutSuccess(boolean successStatus) {
        // successStatus is not consulted; both callbacks end in finishLogout.
        AmplitudeAnalytics.trackEvent(this, "Logout Success");

        finishLogout();
    }

    @Override
    public void apiAuthService_LogoutFailed(int HTTPStatusCode, String errorMessageForUser, String debugMessage) {
        // Don't show any error message yet, just log out the user
        AmplitudeAnalytics.trackEvent(this, "Logout Failed");

        // Hides the overlay before the local teardown starts.
        hideLoadingScreen(false);

        finishLogout();
    }

    /**
     * Wipes local state before navigating, so the login screen never starts with the old session
     * data. The app's own venue (BuildConfig.VENUE_ID) uses the in-memory venue directly. Any
     * other venue is looked up through getOriginalVenue, and the in-memory venue is used if that
     * lookup errors.
     */
    private void finishLogout() {
        // Clear database
        optixDb.clearAll();

        // Flush persistence
        persistenceUtil.flush();

        // Cancel alarms
        BookingService.sync(this);

        // Cancel outstanding notifications
        NotificationUtils.clearDisplayedNotificationsIfAny(this);
        
        // Stop geofencing
        LocationMachine.shutdown(this);

        // Stop daily sync engine
        SyncManager.cancelDailySync(this);

        // Shutdown geofences
        GeoFenceInitializer.release(this);

        // Clear session cookies
        clearCookies(this);

        // Show Login Screen
        if (APIVenueService.venue != null && APIVenueService.venue.venueId == BuildConfig.VENUE_ID) {
            activityAfterLogout(APIVenueService.venue);
        } else {
            // Only onNext and onError navigate. onError falls back to the in-memory venue, and a
            // source that completes without emitting leaves the user on the current screen.
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            compositeDisposable.addAll(venueRepository.getOriginalVenue().
                    subscribeWith(new ResourceSubscriber<Venue>() {
                        @Override
                        public void onNext(Venue venue) {
                            activityAfterLogout(venue);
                        }

                        @Override
                        public void onError(Throwable t) {
                            activityAfterLogout(APIVenueService.venue);
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));

        }
    }

    /**
     * Chooses the login screen. An SSO venue that allows neither email nor social sign-on goes
     * straight to SSO login. An SSO venue that allows either one goes to method selection; for
     * example, emailSignOn false with socialSignOn true gives LoginMethodSelectionActivity. Every
     * other venue goes to email login, and the flags clear the old task from the back stack.
     */
    private void activityAfterLogout(Venue venue) {
        hideLoadingScreen(false);
        Intent intent;
        if (LoginFlowUtil.INSTANCE.isSsoSignOn(venue)) {
            if (!venue.emailSignOn && !venue.socialSignOn) {
                intent = new Intent(this, LoginSsoActivity.class);
            } else {
                intent = new Intent(this, LoginMethodSelectionActivity.class);
            }
        } else {
            intent = new Intent(this, LoginEmailActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    //region -------- Check venue feature and speciality --------------------------

    protected boolean hasSpeciality(String speciality) {
        // Both checks delegate to helpers built from this activity.
        return Specialities.with(this).hasSpeciality(speciality);
    }

    protected boolean hasFeature(String feature) {
        return Features.with(this).hasFeature(feature);
    }

    //endregion

    //region -------- Show an error message --------------------------

    protected void showErrorMessage(Throwable throwable, String errorMessage) {

        // The single OK button's action is empty.
        ApiErrorDialogButton button = new ApiErrorDialogButton(getString(R.string.apiError_OK),
                new Runnable() {
                    @Override
                    public void run() {
                        // Do nothing
                    }
                });

        // These are the defaults for an unrecognised throwable: code 999, with an empty type and
        // detail. A JSONException keeps code 999 but gets a fixed type, with its message as the
        // detail.
        int code = 999;
        String errorType = "";
        String detail = "";

        if (throwable instanceof ApiRequestException) {
            final ApiRequestException specificError = (ApiRequestException) throwable;
            code = specificError.code;
            errorType = specificError.getErrorMessage();
            detail = specificError.detail;
        } else if (throwable instanceof GraphqlException) {
            final GraphqlException specificError = (GraphqlException) throwable;
            code = specificError.code;
            errorType = specificError.getErrorMessage();
            detail = specificError.detail;
        } else if (throwable instanceof JSONException) {
            errorType = "Parse Result Error";
            detail = throwable.getMessage();
        }

        // Nothing from the constructed ApiErrorDialogUtil is kept, and its last two arguments are
        // null.
        new ApiErrorDialogUtil(this, code, errorType, detail, errorMessage, button, null, null);
    }

    //endregion
}
