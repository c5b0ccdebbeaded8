package prilatia.net.optixapp.activities.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.HashMap;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.login.TermsUtil;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.analytics.AmplitudeAnalytics;
import prilatia.net.optixapp.widgets.InfoMessageLayout;

public class TermsUpdateActivity extends GenericActivity implements View.OnClickListener {

	// Current version of the Terms of service.
	public final static int CURRENT_VERSION = 5;
	private static final String primaryText = "Protecting your privacy";
	/**
	 * Evaluated once when the class loads, so later changes to the terms text are not picked up
	 * until the process restarts.
	 */
	private static final String secondaryText = TermsUtil.getUpdateTermsText();
	private static final String primaryActionText = "ACCEPT AND CONTINUE";
	private static final String primaryActionDesc = "Disagree and log out";

	/**
	 * Deep links to the existing app activities
	 */
	public static final String PATH_TOS = BuildConfig.APPLICATION_ID + "://" + TermsOfServiceActivity.class.getSimpleName()
			+ "?type=optix";
	public static final String PATH_PRIVACY = BuildConfig.APPLICATION_ID + "://" + PrivacyPolicyActivity.class.getSimpleName();
	public static final String PATH_VENUE_TOS = BuildConfig.APPLICATION_ID + "://" + TermsOfServiceActivity.class.getSimpleName()
			+ "?type=venue";
	public static final String PATH_CONTAINER_TOS = BuildConfig.APPLICATION_ID + "://" + TermsOfServiceActivity.class.getSimpleName()
			+ "?type=only_optix";

	private APIUserService apiUserService;
	private InfoMessageLayout layout;


	//-------- Initialization --------\\

	public static Intent getStartingIntent(Context context) {
		Intent intent = new Intent(context, TermsUpdateActivity.class);
		// NEW_TASK lets a non-activity context, such as the application, start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Evaluates whether or not we should show the updated TOS page.
	 * @param agreedTermsAndConditions The current version of the terms we have agreed to (null if the user hasn't agreed yet)
	 * @return Boolean indicating whether or not we should display the updated TOS
	 */
	public static boolean shouldDisplayUpdate(String agreedTermsAndConditions) {
		boolean showUpdatedTermsOfService = true;

		try {
			// Integer.valueOf(null) throws NumberFormatException, which lands in the catch and
			// leaves the result true.
			if (CURRENT_VERSION <= Integer.valueOf(agreedTermsAndConditions)) {
				showUpdatedTermsOfService = false;
			}
		} catch (Exception e) {
			/* If this fails, then the user has not agreed to terms. */
		}

		return showUpdatedTermsOfService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create Layout
		layout = new InfoMessageLayout(this, primaryText, secondaryText, primaryActionText, primaryActionDesc);
		layout.setPrimaryButtonClickListener(this);
		layout.setSecondaryButtonClickListener(this);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		setContentView(layout);

		// Instantiate member variables
		this.apiUserService = new APIUserService(getApplicationContext());

		// Do not check for TOS (user has not agreed to it)
		this.setAllowTermsAndConditionsCheck(false);
	}

	/**
	 * Back is swallowed so the user must either accept or log out.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing!
	}





	//-------- User Input --------\\

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.primaryActionButton) {


			//agree to tos
			apiUserService.agreeWithTermsAndConditions(new APIUserService.APIUserService_AgreeTos() {
				@Override
				public void apiUserService_AgreeTosSuccess() {

					//add to update attribute in amplitude
					HashMap<String, String> params = new HashMap<>();
					params.put("version", String.valueOf(TermsUpdateActivity.CURRENT_VERSION));
					AmplitudeAnalytics.trackEvent(TermsUpdateActivity.this, "Terms Update - Accepted Terms", params);

					// Update persistence
					PersistenceUtil.setAcceptedTermsAndConditionsVersion(TermsUpdateActivity.this, String.valueOf(TermsUpdateActivity.CURRENT_VERSION));

					// Finish activity
					layout.primaryActionButton.hideLoadingAnimation();
					// The loading animation is stopped before finish() so the button does not stay
					// busy.
					finish();
				}

				@Override
				public void apiUserService_AgreeTosFailed(int statusCode, String code, String detail) {

					AmplitudeAnalytics.trackEvent(TermsUpdateActivity.this, "Terms Update - Not Accepted Terms");

					// Display some error message
					layout.primaryActionButton.hideLoadingAnimation();
					// The toast shows the server's code and detail as given; either may be null
					// and print as "null".
					Toast.makeText(TermsUpdateActivity.this, code + ". " + detail, Toast.LENGTH_LONG).show();
				}
			});

			// The loading animation starts after the request is queued, and each callback stops
			// it.
			layout.primaryActionButton.showLoadingAnimation();
		}



		//log out
		if (v.getId() == R.id.primaryActionText) {
			logout();
		}

	}
}
