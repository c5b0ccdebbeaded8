/*
 * Prompts the user to upgrade. Tapping the upgrade button records an analytics event and opens
 * this package's store listing, and back simply closes the screen.
 */
package prilatia.net.optixapp.activities.more

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.utilities.analytics.AmplitudeAnalytics

class UpgradePromptActivity : GenericActivity() {

    companion object {
        //region companion
        fun getStartingIntent(context: Context): Intent {
            val starter = Intent(context, UpgradePromptActivity::class.java)
            // NEW_TASK with CLEAR_TASK drops every activity already in the task, so this prompt
            // becomes the only screen and finishing it leaves nothing to return to.
            starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            return starter
        }
        //endregion
    }

    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_prompt)

        findViewById<Button>(R.id.upgradeButton)
                .setOnClickListener { openGooglePlayApp() }
    }

    override fun onBackPressed() {
        finish()
    }
    //endregion

    //region private
    private fun openGooglePlayApp() {
        AmplitudeAnalytics.trackEvent(this, "Upgrade Prompt - Open Google Play Page")
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            // Reached when no installed app handles the market scheme; the same package id is then
            // opened as a web link instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
    //endregion
}
