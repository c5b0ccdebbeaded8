package prilatia.net.optixapp.activities.more

import android.content.Context
import android.content.Intent
import android.os.Bundle

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.widgets.OptixWebViewFragment

/**
 * A web page under a toolbar with its title. A page that is not cancelable cannot be left with
 * back: back closes the app instead.
 */
open class WebPageActivity : GenericActivity() {

    companion object {
        @JvmStatic
        fun getStartingIntent(context: Context, url: String?, title: String?, cancelable: Boolean): Intent =
            Intent(context, WebPageActivity::class.java)
                .putExtra("url", url)
                .putExtra("title", title)
                .putExtra("cancelable", cancelable)
    }

    protected open fun pageUrl(): String = intent.getStringExtra("url") ?: ""

    protected open fun pageTitle(): String = intent.getStringExtra("title") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        // Pages such as the terms themselves must stay reachable before the terms are accepted.
        setAllowTermsAndConditionsCheck(false)
        setupDefaultToolbar(pageTitle())
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, OptixWebViewFragment.instance(pageUrl()))
                .commit()
        }
    }

    override fun onBackPressed() {
        if (intent.getBooleanExtra("cancelable", true)) super.onBackPressed() else finishAffinity()
    }
}
