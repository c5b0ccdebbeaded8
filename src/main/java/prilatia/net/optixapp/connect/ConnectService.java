/*
 * Syncs the unread message count as a started service. sync starts the service, onCreate injects
 * the repository, and syncWork returns the repository's sync call. When that call succeeds, it
 * pushes the new count into the repository's subject.
 */
package prilatia.net.optixapp.connect;

import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import io.reactivex.Single;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.services.SyncOnceService;

/** Syncs the unread chat messages count, which the home screen's messages indicator follows. */
public class ConnectService extends SyncOnceService {

    @Inject
    ConnectRepository connectRepository;

    public static void sync(Context context) {
        context.startService(new Intent(context, ConnectService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // syncWork reads connectRepository, so this injection has to be done before that field is
        // used.
        PrilatiaApplication.appComponent(this).inject(this);
    }

    @Override
    protected Single<?> syncWork() {
        return connectRepository.syncUnreadMessages();
    }
}
