package prilatia.net.optixapp.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a generic push message's link through the email deep-link routes; a message with no link
 * goes home.
 */
public class GenericNotificationDeepLinkService extends IntentService {
    private static final String EXTRA_DEEP_LINK = "deep_link";

    public static Intent getIntent(Context context, String deepLink) {
        return new Intent(context, GenericNotificationDeepLinkService.class).putExtra(EXTRA_DEEP_LINK, deepLink);
    }

    public GenericNotificationDeepLinkService() {
        super("GenericNotificationDeepLinkService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String deepLink = intent.getStringExtra(EXTRA_DEEP_LINK);
        EmailDeepLinkService.sync(this, TextUtils.isEmpty(deepLink) ? null : Uri.parse(deepLink));
    }
}
