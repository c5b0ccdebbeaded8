/*
 * Opens a chat with one member. getStartingIntent packs the member's id, full name and image URL
 * into the intent. onCreate inflates the shared toolbar-and-list layout and titles the toolbar
 * with the full name taken from those extras.
 */
package prilatia.net.optixapp.connect.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;

/** The chat with one member, titled with the member's name. */
public class ChatActivity extends GenericActivity {
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_FULL_NAME = "full_name";
    private static final String EXTRA_IMAGE_URL = "image_url";

    public static Intent getStartingIntent(Context context, int userId, String fullName, String imageUrl) {
        return new Intent(context, ChatActivity.class)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_FULL_NAME, fullName)
                .putExtra(EXTRA_IMAGE_URL, imageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_list);
        // If the intent has no full-name extra, getStringExtra returns null and the toolbar gets a
        // null title.
        setupDefaultToolbar(getIntent().getStringExtra(EXTRA_FULL_NAME));
    }
}
