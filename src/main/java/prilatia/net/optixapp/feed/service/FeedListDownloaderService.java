package prilatia.net.optixapp.feed.service;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import io.reactivex.Single;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.feed.FeedRepository;
import prilatia.net.optixapp.services.SyncOnceService;

/** Downloads the feed list in the background, so the Feed tab can show that a new post arrived. */
public class FeedListDownloaderService extends SyncOnceService {

    @Inject
    FeedRepository feedRepository;

    public static void sync(Context context) {
        context.startService(new Intent(context, FeedListDownloaderService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrilatiaApplication.appComponent(this).inject(this);
    }

    @Override
    protected Single<?> syncWork() {
        return feedRepository.syncLatest();
    }
}
