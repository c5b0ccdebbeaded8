package prilatia.net.optixapp.utilities.analytics;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: each time a screen comes to the front, its name is sent as an analytics
 * event.
 */
public class AnalyticsActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AmplitudeAnalytics.trackEvent(this, "Screen Viewed - " + getClass().getSimpleName());
    }
}
