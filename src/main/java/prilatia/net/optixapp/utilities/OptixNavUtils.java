/*
 * Static entry points for moving between screens, grouped by area in nested classes. Each method
 * builds the target screen's intent, mostly through that screen's getStartingIntent, and starts it
 * from the given activity or context. The newTask helper marks an intent to replace the whole
 * task; it is used for home, for the sign-on screens and, on request, for the venue selector.
 * openFlexSearch and two of the Venue methods start screens for a result that comes back to the
 * caller's onActivityResult.
 */
package prilatia.net.optixapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NavUtils;

import java.util.ArrayList;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.more.FlexSearchActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.activities.more.UpgradePromptActivity;
import prilatia.net.optixapp.activities.more.WebPageActivity;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.login.LoginEmailActivity;
import prilatia.net.optixapp.login.VenueListActivity;
import prilatia.net.optixapp.onboarding.OnBoardingActivity;
import prilatia.net.optixapp.onboarding.WelcomeActivity;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.services.EmailDeepLinkService;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationMapActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;

public final class OptixNavUtils {
    /**
     * Only static members; no instances are made.
     */
    private OptixNavUtils() {
    }

    /**
     * Goes up to the parent screen named in the manifest; false when the screen has none.
     */
    public static boolean navigateUpToParentActivity(Activity activity) {
        // getParentActivityIntent returns null when the manifest names no parent for this
        // activity.
        Intent parent = NavUtils.getParentActivityIntent(activity);
        if (parent == null) {
            return false;
        }
        // navigateUpTo finishes this activity on the way to the parent.
        NavUtils.navigateUpTo(activity, parent);
        return true;
    }

    /**
     * An email link that opened the app (a VIEW intent with data) is handed to
     * EmailDeepLinkService, which opens its screen; true when there was one.
     */
    public static boolean navigateFromDeepLink(Activity activity, Intent intent) {
        // A null intent, another action, or a VIEW intent without data returns false and leaves
        // the activity open.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return false;
        }
        EmailDeepLinkService.sync(activity, intent.getData());
        // This screen is finished so it does not stay behind whatever the link opens.
        activity.finish();
        return true;
    }

    public static void navigateToHomeAndClearStack(Activity activity) {
        // NEW_TASK with CLEAR_TASK empties the back stack, so home becomes its only screen; finish
        // also closes this activity.
        activity.startActivity(newTask(new Intent(activity, HomeActivity.class)));
        activity.finish();
    }

    public static void navigateBackToHomeAndClearTop(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP closes any screens above an existing home, but unlike newTask it keeps the
        // screens below home. NEW_TASK lets a context that is not an activity start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private static Intent newTask(Intent intent) {
        // setFlags replaces whatever flags the intent already had, including any set by
        // getStartingIntent.
        return intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * Sign-on screens replace the whole task, so back never returns into the app behind them.
     */
    public static final class Login {
        public static void showEmailInputPage(Activity activity) {
            activity.startActivity(newTask(new Intent(activity, LoginEmailActivity.class)));
        }

        public static void showWelcomeScreen(Activity activity) {
            activity.startActivity(newTask(new Intent(activity, WelcomeActivity.class)));
        }

        public static void showUserVenueList(Context context) {
            // Takes a context rather than an activity, which the NEW_TASK flag allows.
            context.startActivity(newTask(VenueListActivity.getStartingIntent(context, false)));
        }

        /**
         * The venue selector lists the venues near the device; with newTask it replaces the task.
         */
        public static void showVenueSelectorOnboarding(Activity activity, boolean newTask) {
            Intent intent = VenueListActivity.getStartingIntent(activity, true);
            // Without newTask the selector is pushed on the current stack, and back returns here.
            activity.startActivity(newTask ? newTask(intent) : intent);
        }
    }

    public static final class OnBoarding {
        public static void nextOnBoardingPage(Activity activity, int page, OnBoardingAssets assets) {
            activity.startActivity(OnBoardingActivity.getStartingIntent(activity, page, assets));
        }
    }

    public static final class Misc {
        public static void openUpdatedTermsAndConditionsScreen(Context context) {
            context.startActivity(TermsUpdateActivity.getStartingIntent(context));
        }

        public static void openCustomExtensions(Activity activity, String url, String title) {
            // Defaults to a page that can be left with back.
            openCustomExtensions(activity, url, title, true);
        }

        /**
         * Opens a web page in the app; one that is not cancelable cannot be left with back.
         */
        public static void openCustomExtensions(Activity activity, String url, String title, boolean cancelable) {
            activity.startActivity(WebPageActivity.getStartingIntent(activity, url, title, cancelable));
        }

        public static void openUpgradeRequiredScreen(Activity activity) {
            // The Kotlin companion member is reached from Java through Companion.
            activity.startActivity(UpgradePromptActivity.Companion.getStartingIntent(activity));
        }

        /**
         * The chosen options come back to onActivityResult with FlexSearchActivity.REQUEST_CODE.
         */
        public static void openFlexSearch(Activity activity, ArrayList<String> options, int type) {
            activity.startActivityForResult(FlexSearchActivity.getStartingIntent(activity, options, type),
                    FlexSearchActivity.REQUEST_CODE);
        }
    }

    public static final class Connect {
        public static void openChatHistory(Activity activity) {
            activity.startActivity(ConversationsActivity.getStartingIntent(activity));
        }

        /**
         * The user id, name and image url go to the chat screen as given.
         */
        public static void openChat(Activity activity, int userId, String fullName, String imageUrl) {
            activity.startActivity(ChatActivity.getStartingIntent(activity, userId, fullName, imageUrl));
        }
    }

    public static final class Venue {
        public static void showVenueLocationSelection(Activity activity, int requestCode) {
            // The caller picks requestCode and matches it in its own onActivityResult.
            activity.startActivityForResult(VenueLocationSelectionActivity.getStartingIntent(activity), requestCode);
        }

        public static void showVenueLocationProfile(Activity activity, int locationId) {
            activity.startActivity(VenueLocationProfileActivity.getStartingIntent(activity, locationId));
        }

        public static void showVenueLocationMapSelection(Activity activity, int requestCode, String locationId) {
            // The location id is passed here as a String, unlike the int in
            // showVenueLocationProfile.
            activity.startActivityForResult(VenueLocationMapActivity.getStartingIntent(activity, locationId), requestCode);
        }
    }
}
