/*
 * Opens the settings layout under the default toolbar titled "Settings". Its starting intent
 * carries no extras, so nothing is read from the caller.
 */
package prilatia.net.optixapp.activities.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;

public class SettingsActivity extends GenericActivity {

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupDefaultToolbar("Settings");
    }
}
