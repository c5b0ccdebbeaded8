/*
 * Onboarding page that shows, in a plain message layout, which profile fields are still empty.
 * getStartingIntent puts the page number and the OnBoardingAssets under the keys that onCreate
 * reads.
 */
package prilatia.net.optixapp.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets

/**
 * An onboarding page; it lists the profile fields the member still has to fill in.
 */
class OnBoardingActivity : GenericActivity() {

    companion object {
        @JvmStatic
        fun getStartingIntent(context: Context, page: Int, assets: OnBoardingAssets): Intent =
            Intent(context, OnBoardingActivity::class.java).putExtra("page", page).putExtra("assets", assets)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_message)
        setupDefaultToolbar(R.string.onboarding_title)
        // A missing extra gives null, which leaves an empty list in the message; e.g. empty fields
        // ["phone", "bio"] show as "phone, bio".
        val assets = intent.getSerializableExtra("assets") as OnBoardingAssets?
        findViewById<TextView>(R.id.messageTextView)?.text =
            getString(R.string.onboarding_missing_fields, assets?.emptyFields?.joinToString(", ") ?: "")
    }
}
