/*
 * A feed post mapped by Gson. Each SerializedName ties a field to its JSON key, so renaming a
 * field does not break the mapping.
 */
package prilatia.net.optixapp.feed.model;

import com.google.gson.annotations.SerializedName;

public class FeedItem {
    @SerializedName("post_id")
    public int postId;
    @SerializedName("author")
    public String author;
    @SerializedName("message")
    public String message;
    @SerializedName("liked")
    public boolean liked;
    @SerializedName("like_count")
    public int likeCount;
    @SerializedName("comment_count")
    public int commentCount;
}
