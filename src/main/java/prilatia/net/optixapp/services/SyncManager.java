/*
 * Schedules, cancels and runs the app's daily background sync. The job runs syncAllNow, which
 * starts a presence report when one is allowed and then runs BookingService.sync.
 * scheduleDailySync and cancelDailySync address the job by the same id, so scheduling again
 * replaces the existing job and cancelling removes it.
 */
package prilatia.net.optixapp.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.geolocation.service.ReportingService;

public final class SyncManager {
    private static final int DAILY_SYNC_JOB_ID = 1102;

    private SyncManager() {
    }

    public static void scheduleDailySync(Context context) {
        // The job runs once a day and only when some network is available; it is not persisted, so
        // it is gone after a reboot until it is scheduled again.
        JobInfo job = new JobInfo.Builder(DAILY_SYNC_JOB_ID, new ComponentName(context, DailySyncJob.class))
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(false)
                .build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }

    public static void cancelDailySync(Context context) {
        context.getSystemService(JobScheduler.class).cancel(DAILY_SYNC_JOB_ID);
    }

    public static void syncAllNow(Context context) {
        maybeSyncLocations(context);
        BookingService.sync(context);
    }

    /**
     * Sends a presence report when a member is logged in and the venue has location reporting on.
     * Returns whether a report was started.
     */
    public static boolean maybeSyncLocations(Context context) {
        if (!APIAuthService.isLoggedIn(context) || !Features.with(context).hasFeature(Features.LOCATION_REPORTING)) {
            return false;
        }
        ReportingService.start(context);
        return true;
    }

    public static class DailySyncJob extends JobService {
        @Override
        public boolean onStartJob(JobParameters params) {
            syncAllNow(this);
            // Returning false tells the scheduler the work is done when onStartJob returns, so no
            // jobFinished call is expected.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            // If the system stops the job, no reschedule is asked for.
            return false;
        }
    }
}
