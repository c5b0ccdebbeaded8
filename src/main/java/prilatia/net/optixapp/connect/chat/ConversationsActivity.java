/*
 * Opens the chat history screen. The starting intent carries no extras, and onCreate inflates the
 * shared toolbar-and-list layout with a title from a string resource.
 */
package prilatia.net.optixapp.connect.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;

/** The member's chat history. */
public class ConversationsActivity extends GenericActivity {

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, ConversationsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_list);
        setupDefaultToolbar(R.string.conversations_title);
    }
}
