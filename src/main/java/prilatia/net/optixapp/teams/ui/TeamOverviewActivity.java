/*
 * Teams screen: getStartingIntent builds a plain intent with no extras, and onCreate inflates the
 * team overview layout under a toolbar with a fixed title string.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;

public class TeamOverviewActivity extends GenericActivity {

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, TeamOverviewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_overview);
        setupDefaultToolbar("Teams");
    }
}
