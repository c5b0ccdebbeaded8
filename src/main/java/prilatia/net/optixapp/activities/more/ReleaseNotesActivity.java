package prilatia.net.optixapp.activities.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.fragments.SingleReleaseNotesFragment;
import prilatia.net.optixapp.utilities.analytics.AnalyticsActivity;

public class ReleaseNotesActivity extends AnalyticsActivity {
	public static String RELEASE_VERSION_CODE = "4.2";





	//-------- API --------\\

	/**
	 * Call this to start the activity.
	 * <p>
	 * Context is passed through because the activity will only be started if the user hasn't
	 * already seen the release notes
	 *
	 * @param context The context to use to start the activity from.
	 */
	public static void start(final Context context) {
		// This preference file name must match the one PresenceApi reads the access token from.
		SharedPreferences sharedPreferences = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);

		// The key includes the version, so changing RELEASE_VERSION_CODE shows the notes once more
		// to every user.
		String releaseNotesKey = "release_notes_shown_" + RELEASE_VERSION_CODE;

		boolean releaseNotesShown = sharedPreferences.getBoolean(releaseNotesKey, false);

		boolean hasSocialFeaturePermissions = Features.with(context).hasFeature(Features.COMMENT_TO_POST) || Features.with(context).hasFeature(Features.USER_POST_FEED);


		//Only show release notes if not previously shown, they are using appVersion RELEASE_VERSION_CODE,
		//and the user has permission to see social feature updates
		if ((releaseNotesShown) || !BuildConfig.VERSION_NAME.startsWith(RELEASE_VERSION_CODE) || !hasSocialFeaturePermissions) {
			return;
		}


		//show the release notes
		Intent intent = new Intent(context, ReleaseNotesActivity.class);
		// The flag is stored right after starting, not after the screen is viewed, so an abandoned
		// screen still counts as seen.
		context.startActivity(intent);


		//store in preferences so we know they've seen the release note
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(releaseNotesKey, true);
		// apply() writes asynchronously; a quick second call to start() may still read false and
		// open the notes twice.
		edit.apply();
	}





	//-------- Activity Life Cycle --------\\

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_notes);

		//create the release notes fragment, unless a recreated activity restored it
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragmentContainer, SingleReleaseNotesFragment.instance())
					.commit();
		}
	}





}
