/*
 * Shows an organization's custom terms for a venue in a web view fragment and lets the user accept
 * them. On create, it turns off the shared terms check and adds the fragment once. The Done button
 * then logs an analytics event, sets RESULT_OK on this activity or on its parent, and starts the
 * background agreement sync before closing.
 */
package prilatia.net.optixapp.activities.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.services.AgreeToCustomTermsService;
import prilatia.net.optixapp.utilities.analytics.AmplitudeAnalytics;
import prilatia.net.optixapp.widgets.DoneButtonLayout;
import prilatia.net.optixapp.widgets.OptixWebViewFragment;

public class CustomTermsActivity extends GenericActivity {

	public static int CUSTOM_TERMS_RESULT = 0x1104;





	//-------- Activity Life Cycle --------\\

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_terms);


		//skip the terms check and set up the toolbar
		this.setAllowTermsAndConditionsCheck(false);
		this.setupDefaultToolbar("Organization Terms");


		//create the terms fragment
		int venueID = getIntent() != null ? getIntent().getIntExtra("venueId", -1) : BuildConfig.VENUE_ID;
		// Takes the venue from the intent's "venueId" extra, which defaults to -1 when missing, so
		// venue 42 gives ".../public_custom_terms?venue_id=42".
		String url = "https://" + BuildConfig.HOST_NAME + "/api/notifications/public_custom_terms?venue_id=" + venueID;

		// A recreated activity keeps the fragment it restored.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragmentContainer, OptixWebViewFragment.instance(url))
					.commit();
		}


		//handle button press
		DoneButtonLayout doneButton = findViewById(R.id.doneButton);
		doneButton.setPrimaryButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AmplitudeAnalytics.trackEvent(CustomTermsActivity.this, "Custom Terms - Accepted Terms");

				Intent returnIntent = new Intent();
				// An activity embedded in a parent reports its result through the parent, so the
				// caller still receives RESULT_OK.
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, returnIntent);
				} else {
					getParent().setResult(Activity.RESULT_OK, returnIntent);
				}


				//agree to public terms in background
				AgreeToCustomTermsService.sync(CustomTermsActivity.this);


				//end the activity
				finish();
			}
		});


	}





}
