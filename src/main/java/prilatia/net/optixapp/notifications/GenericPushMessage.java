package prilatia.net.optixapp.notifications;

import android.text.TextUtils;

public class GenericPushMessage extends PushMessage {
    private final String onclick;
    private final String deeplink;

    GenericPushMessage(final int venueId, final String title, final String body, final String type,
                       final int badge, final String onclick, final String deeplink) {
        super(venueId, title, body, type, badge);
        this.onclick = onclick;
        this.deeplink = deeplink;
    }

    /**
     * The link to open on a tap: the deep link when the payload has one, else its on-click link.
     */
    public String getDeepLink() {
        return TextUtils.isEmpty(deeplink) ? onclick : deeplink;
    }
}
