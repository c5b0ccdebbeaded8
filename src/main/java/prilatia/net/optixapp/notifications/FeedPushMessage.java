/*
 * Push message that adds a feed post id, kept as a package-visible string, to the common fields.
 */
package prilatia.net.optixapp.notifications;

public class FeedPushMessage extends PushMessage {
    final String postId;

    FeedPushMessage(final int venueId, final String title, final String body, final String type,
                    final String postId, final int badge) {
        super(venueId, title, body, type, badge);
        this.postId = postId;
    }
}
