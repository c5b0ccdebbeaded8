/*
 * Opens the plans layout under the default toolbar titled "Plans". Its starting intent carries no
 * extras, so nothing is read from the caller.
 */
package prilatia.net.optixapp.activities.plans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;

public class PlanActivity extends GenericActivity {

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, PlanActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        setupDefaultToolbar("Plans");
    }
}
