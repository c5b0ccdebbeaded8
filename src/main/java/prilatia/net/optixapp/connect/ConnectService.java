package prilatia.net.optixapp.connect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.data.ConnectRepository;

/** Syncs the unread chat messages count, which the home screen's messages indicator follows. */
public class ConnectService extends Service {

    @Inject
    ConnectRepository connectRepository;

    private Disposable sync;

    public static void sync(Context context) {
        context.startService(new Intent(context, ConnectService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PrilatiaApplication.appComponent(this).inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sync == null || sync.isDisposed()) {
            sync = connectRepository.syncUnreadMessages()
                    .subscribeOn(Schedulers.io())
                    .subscribe((count, error) -> stopSelf());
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
