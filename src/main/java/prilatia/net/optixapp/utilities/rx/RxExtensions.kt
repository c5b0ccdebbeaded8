package prilatia.net.optixapp.utilities.rx

import android.content.Context
import android.net.Uri

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.net.URL

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.exceptions.ApiRequestException
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.venue.VenueManager

import timber.log.Timber

/** Work on the io scheduler, results on the main thread. */
fun <T> Flowable<T>.withDefaultThreading(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.withDefaultThreading(): Single<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.onNewThread(): Single<T> = subscribeOn(Schedulers.newThread())

fun <T> Flowable<T>.logErrors(): Flowable<T> = doOnError { Timber.e(it) }

fun <T> Single<RetrofitResponse<T>>.unwrap(): Single<T> = map { it.response }

/**
 * The whole REST envelope as JSON. An HTTP error becomes an ApiRequestException carrying the
 * envelope's status message, so callers can show what the server said.
 */
fun Single<ResponseBody>.convertToJson(): Single<JSONObject> =
    onErrorResumeNext { error: Throwable -> Single.error<ResponseBody>(apiError(error)) }
        .map { body -> body.use { JSONObject(it.string()) } }

private fun apiError(error: Throwable): Throwable {
    if (error !is HttpException) return error
    val status = try {
        JSONObject(error.response()?.errorBody()?.string().orEmpty()).optJSONObject("status")
    } catch (e: JSONException) {
        null
    }
    return ApiRequestException(error.code(), status?.optString("message") ?: error.message(), "")
}

/**
 * Saves each venue's logo into the app's files and stores its Uri with the venue manager. A failed
 * download is logged and the venue passes on unchanged.
 */
fun downloadVenueLogoImage(venue: Flowable<Venue>, app: Context, venueManager: VenueManager): Flowable<Venue> =
    venue.observeOn(Schedulers.io()).doOnNext { saveLogo(it, app, venueManager) }

private fun saveLogo(venue: Venue, app: Context, venueManager: VenueManager) {
    val url = venue.logoUrl
    if (AppUtil.isNull(url)) return
    try {
        val file = File(app.filesDir, "venue_logo_${venue.venueId}")
        URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        venueManager.setVenueLogoImageDirectoryUri(Uri.fromFile(file))
    } catch (e: IOException) {
        Timber.e(e, "Venue logo download failed")
    }
}
