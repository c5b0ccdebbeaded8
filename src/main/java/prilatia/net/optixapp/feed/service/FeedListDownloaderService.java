package prilatia.net.optixapp.feed.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.feed.FeedRepository;

/** Downloads the feed list in the background, so the Feed tab can show that a new post arrived. */
public class FeedListDownloaderService extends Service {

    @Inject
    FeedRepository feedRepository;

    private Disposable download;

    public static void sync(Context context) {
        context.startService(new Intent(context, FeedListDownloaderService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrilatiaApplication.appComponent(this).inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (download == null || download.isDisposed()) {
            download = feedRepository.syncLatest()
                    .subscribeOn(Schedulers.io())
                    .subscribe((items, error) -> stopSelf());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (download != null) {
            download.dispose();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
