/*
 * Shows the title and message of a MobileAppCheckInfo, carried as intent extras, on the plain
 * message layout.
 */
package prilatia.net.optixapp.activities.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.dataModels.MobileAppCheckInfo

/**
 * The organization's message from the mobile app check, on a screen of its own.
 */
class MobileAppCheckActivity : GenericActivity() {

    companion object {
        fun getStartingIntent(context: Context, checkInfo: MobileAppCheckInfo): Intent =
            Intent(context, MobileAppCheckActivity::class.java)
                .putExtra("title", checkInfo.title)
                .putExtra("message", checkInfo.message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_message)
        setAllowTermsAndConditionsCheck(false)
        // Without a title extra the app name is used.
        setupDefaultToolbar(intent.getStringExtra("title") ?: getString(R.string.app_name))
        // If the view is absent nothing is set, and a missing message leaves the text empty.
        findViewById<TextView>(R.id.messageTextView)?.text = intent.getStringExtra("message")
    }
}
