package prilatia.net.optixapp.geolocation.monitoring

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import prilatia.net.optixapp.geolocation.utils.LocationsLog

/**
 * A rejected or failed report is logged and ends as false, so the reporting queue moves on
 * instead of failing.
 */
class ReportErrorHandlingStrategy : SingleTransformer<Boolean, Boolean> {
    override fun apply(upstream: Single<Boolean>): SingleSource<Boolean> = upstream
            .doOnSuccess { reported -> if (!reported) LocationsLog.w("The server rejected the presence report") }
            .onErrorReturn { error ->
                LocationsLog.e("Presence report failed: %s", error.message)
                false
            }
}
