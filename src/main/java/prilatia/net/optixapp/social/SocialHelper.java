/*
 * Keeps the context it is given and offers no other behaviour.
 */
package prilatia.net.optixapp.social;

import android.content.Context;

public class SocialHelper {
    private final Context context;

    public SocialHelper(Context context) {
        this.context = context;
    }
}
