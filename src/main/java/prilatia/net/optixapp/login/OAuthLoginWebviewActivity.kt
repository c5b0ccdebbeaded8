/*
 * Runs a social login inside a web view and hands the user's profile back to the activity that
 * started it. start packs the provider's number and name into the intent and launches for a
 * result. onCreate builds the login URL from a venue id and that name, and adds the web view
 * fragment once. The fragment reports through the JavascriptFuncCallback, which this activity
 * registers in onStart and removes in onStop. JSON from the page becomes a SocialLoginUserInfo
 * returned with RESULT_OK, while a page error or unparsable JSON ends with RESULT_CANCELED.
 */
package prilatia.net.optixapp.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import org.json.JSONObject
import prilatia.net.optixapp.BuildConfig
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.getIntOr
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.OptixWebViewFragment
import timber.log.Timber

/**
 * Webview allows to view views and inject javascript code to execute - to retrieve user information.
 * */
class OAuthLoginWebviewActivity : GenericActivity(), OptixWebViewFragment.JavascriptFuncCallback {


    companion object {

        //region config
        private const val OAUTH_URL = "https://login.example/api/auth/web/social?state="
        //endregion

        //region config endpoints
        @JvmStatic
        fun linkedIn(): Pair<Int, String> = Pair(1, "linkedin")
        @JvmStatic
        fun facebook(): Pair<Int, String> = Pair(2, "facebook")
        //endregion

        @JvmStatic
        fun start(activity: Activity, requestCode: Pair<Int, String>) {
            // The pair's number goes in as the extra that onCreate reads back and as the request
            // code the caller sees in onActivityResult; the text is the provider name placed in
            // the login URL.
            val starter = Intent(activity, OAuthLoginWebviewActivity::class.java)
            starter.putExtra("request_code_int", requestCode.first)
            starter.putExtra("request_code_txt", requestCode.second)
            activity.startActivityForResult(starter, requestCode.first)
        }

        /**
         * Reads the extra that setResultAndClose puts; a canceled result carries no data, so this
         * returns null for it.
         */
        @JvmStatic
        fun getResultData(data: Intent?): SocialLoginUserInfo? = data?.getParcelableExtra<SocialLoginUserInfo>("user_info")
    }


    @Inject
    lateinit var venueRepo: VenueRepository

    /**
     * Holds the JSON parsing subscription; onStop clears it, so parsing still running when the
     * activity stops sets no result.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()


    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_container)
        setAllowTermsAndConditionsCheck(false)
        // Injection has to happen before venueRepo is read below.
        PrilatiaApplication.appComponent(this).inject(this)

        // When the text extra or the whole extras bundle is absent, the provider name is empty and
        // the check below finishes without setting a result.
        val requestCode = Pair(intent.extras.getIntOr("request_code_int", -1), intent.extras?.getString("request_code_txt", "") ?: "")
        if (requestCode.second.isEmpty()) {
            Timber.e("Unable to show web view. Wrong request code. Use activity starter methods.")
            finish()
            return
        }

        // container and network apps log in through a fixed venue
        val url = if (venueRepo.isOptixContainer || venueRepo.isNetwork) {
            // The state is "venue:provider", the app's own venue for container and network apps.
            OAUTH_URL + BuildConfig.VENUE_ID + ":" + requestCode.second
        } else {
            OAUTH_URL + venueRepo.venueId + ":" + requestCode.second
        }

        // Added with the "webview" tag so onStart and onStop can find it again; a recreated
        // activity keeps the one it restored.
        if (savedInstanceState == null) {
            val webSocialLoginFragment = OptixWebViewFragment.instance(url)
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, webSocialLoginFragment, "webview")
                    .commit()
        }

        // Only the LinkedIn number maps to a title; any other number, facebook's 2 included,
        // leaves the toolbar title empty.
        val titleTag = when (requestCode.first) {
            linkedIn().first -> getString(R.string.LoginOAuthWebviewActivity_title_linkedin)
            else -> ""
        }

        setupDefaultToolbar(titleTag)
    }

    override fun onStart() {
        super.onStart()
        // Registered on every start and cleared on every stop, so the fragment only calls back
        // while the activity is started.
        val webSocialLoginFragment = supportFragmentManager.findFragmentByTag("webview") as OptixWebViewFragment?
        webSocialLoginFragment?.setCallback(this)
    }

    override fun onStop() {
        super.onStop()
        disposable.clear()
        val webSocialLoginFragment = supportFragmentManager.findFragmentByTag("webview") as OptixWebViewFragment?
        webSocialLoginFragment?.setCallback(null)
    }
    //endregion

    //region JavascriptFuncCallback
    override fun onJavascriptFuncInvocationError() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onJavascriptFuncInvoked(json: String) {
        // JSONObject throws on malformed text and getJSONObject throws when there is no user
        // object; either failure reaches the error branch below, which cancels the login.
        val loaded = Single.just(Optional.of(json))
                .map { optional -> optional.get() }
                .map { raw -> JSONObject(raw) }
                .map { response -> response.getJSONObject("user") }
                .map { user -> mapJsonToSocialInfo(user) }

        disposable.add(loaded.withDefaultThreading()
                .subscribe({ info -> setResultAndClose(info) }, { onJavascriptFuncInvocationError() }))
    }
    //endregion

    //region steps
    private fun setResultAndClose(userInfo: SocialLoginUserInfo) {
        val data = Intent()
        data.putExtra("user_info", userInfo)
        setResult(RESULT_OK, data)
        finish()
    }
    //endregion

    //region mapping to data model
    private fun mapJsonToSocialInfo(user: JSONObject): SocialLoginUserInfo {
        // optString does not throw on a missing key, so only the user object itself is required of
        // the page's JSON.
        val id = user.optString("user_id")
        val email = user.optString("email")
        val nickname = user.optString("name")
        val surname = user.optString("surname")
        val bio = user.optString("bio")
        val avatar = user.optString("image")
        val city = user.optString("city")
        val country = user.optString("country")
        return SocialLoginUserInfo(SocialLoginUserInfo.ProviderId.LINKEDIN, id, email, nickname, surname, city, country, bio, avatar)
    }
    //endregion
}
