package prilatia.net.optixapp.geolocation.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentLinkedDeque
import javax.inject.Inject
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.geolocation.LocationRepository
import prilatia.net.optixapp.geolocation.events.PresenceReportEvent
import prilatia.net.optixapp.geolocation.model.Measurements
import prilatia.net.optixapp.geolocation.monitoring.MeasurementsStorage
import prilatia.net.optixapp.geolocation.monitoring.ReportErrorHandlingStrategy
import prilatia.net.optixapp.geolocation.utils.LocationsLog
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.RxUtils

/**
 * Reports queued measurements one at a time and stops itself once the queue is empty.
 */
class ReportingService : Service() {

    companion object {
        //region api
        @JvmStatic
        fun start(context: Context) {
            try {
                context.startService(Intent(context, ReportingService::class.java))
            } catch (e: Exception) {
                LocationsLog.e("Crashed reporting service")
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            try {
                context.stopService(Intent(context, ReportingService::class.java))
            } catch (e: Exception) {
                LocationsLog.e("Crashed stopping reporting service")
            }
        }
        //endregion
    }

    //region internal
    private lateinit var queue: ConcurrentLinkedDeque<Measurements>
    //endregion

    //region dagger
    @Inject
    lateinit var locationRepository: LocationRepository
    @Inject
    lateinit var measurementsStorage: MeasurementsStorage
    //endregion

    //region binding
    override fun onBind(intent: Intent): IBinder? {
        throw IllegalArgumentException("Not implemented.")
    }
    //endregion

    //region lifecycle
    private var disposable: Disposable? = null

    override fun onCreate() {
        super.onCreate()
        LocationsLog.d("Presence reporting service has started.")
        PrilatiaApplication.appComponent(this).inject(this)
        queue = ConcurrentLinkedDeque<Measurements>()
    }

    override fun onDestroy() {
        RxUtils.disposeIfNot(disposable)
        LocationsLog.d("Presence reporting service has ended.")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!Features.with(this).hasFeature(Features.LOCATION_REPORTING)) {
            LocationsLog.w("Location reporting feature not turned on in venue $packageName")
            stopSelf()
            return START_NOT_STICKY
        }

        // Copied to a local so the smart cast holds while checking the running report.
        val disposable = disposable
        // A report is still in flight: the new measurements are only queued and picked up by
        // doAfterReport when that report finishes.
        if (disposable != null && !disposable.isDisposed) {
            // must not abort existing api calls. Poll them later.
            enqueue(getIncoming())
        } else {
            enqueueAndRun(getIncoming())
        }

        // Sticky so the system restarts the service if it is killed while reports are pending.
        return Service.START_STICKY
    }
    //endregion

    //region steps
    private fun enqueueAndRun(inputMeasurements: Single<out Measurements>) {
        // Any earlier report chain is disposed before the next one starts, so only one report runs
        // at a time.
        RxUtils.disposeIfNot(disposable)
        disposable = inputMeasurements.flatMap { data -> locationRepository.report(data) }
                .compose(ReportErrorHandlingStrategy())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { doAfterReport() },
                        { doAfterReport() }
                )
    }

    /**
     * Subscribing only to trigger getIncoming's doOnSuccess; both results are ignored.
     */
    private fun enqueue(inputMeasurements: Single<out Measurements>) {
        // the measurements are added to the queue in getIncoming
        inputMeasurements.subscribe({ }, { })
    }
    //endregion

    //region steps callbacks
    private fun doAfterReport() {

        // New items go in at the front and reports take the back, so the oldest entry is the one
        // just reported. Success and error both land here, so a failed report is dropped rather
        // than retried; when no measurement could be made, there is nothing to drop.
        queue.pollLast()
        RxBus.instance().send(PresenceReportEvent())

        if (queue.isNotEmpty()) {
            // more measurements are waiting, report the next one
            enqueueAndRun(getQueued())
        } else {
            LocationsLog.d("Finished reporting to server")
            stopSelf()
        }
    }
    //endregion

    //region data handlers
    private fun getQueued(): Single<Measurements> {
        // Peeks without removing; the item leaves the queue only in doAfterReport.
        return Single.just(queue.peekLast())
    }

    private fun getIncoming(): Single<Measurements> {
        // Runs on the computation scheduler, so addFirst can run off the main thread while
        // doAfterReport changes the queue on the main thread; the queue is a concurrent deque.
        return measurementsStorage.createMeasurements()
                .subscribeOn(Schedulers.computation())
                .doOnSuccess { measurements ->
                    queue.addFirst(measurements)
                    LocationsLog.d("Adding new request to queue. Current request pool size: ${queue.size}")
                }
                .doOnError { LocationsLog.e("Unable to create measurements") }

    }
    //endregion
}
