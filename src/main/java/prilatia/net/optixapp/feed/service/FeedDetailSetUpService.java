/*
 * An IntentService used for a feed push. It starts HomeActivity in a new task, clearing any
 * activities above an existing instance, and passes the post id string on under the same "post_id"
 * key. getIntent builds the intent that onHandleIntent expects to receive.
 */
package prilatia.net.optixapp.feed.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import prilatia.net.optixapp.activities.HomeActivity;

/**
 * Opens the home screen, which holds the feed, for a feed push; the post travels in "post_id".
 */
public class FeedDetailSetUpService extends IntentService {
    private static final String EXTRA_POST_ID = "post_id";

    public static Intent getIntent(Context context, String postId) {
        return new Intent(context, FeedDetailSetUpService.class).putExtra(EXTRA_POST_ID, postId);
    }

    public FeedDetailSetUpService() {
        super("FeedDetailSetUpService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startActivity(new Intent(this, HomeActivity.class)
                .putExtra(EXTRA_POST_ID, intent.getStringExtra(EXTRA_POST_ID))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
