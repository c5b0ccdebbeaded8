package prilatia.net.optixapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** A started service that runs one sync at a time in the background and stops itself when it ends. */
public abstract class SyncOnceService extends Service {
    private Disposable sync;

    protected abstract Single<?> syncWork();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sync == null || sync.isDisposed()) {
            sync = syncWork()
                    .subscribeOn(Schedulers.io())
                    .subscribe((result, error) -> stopSelf());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (sync != null) {
            sync.dispose();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
