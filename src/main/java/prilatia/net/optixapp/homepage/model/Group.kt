package prilatia.net.optixapp.homepage.model

import com.google.gson.annotations.SerializedName

/** A titled section of cards: a section of a location's homepage, or a community group. */
class Group(
    @SerializedName("group_id") val groupId: String,
    @SerializedName("title") val title: String,
    @SerializedName("type") val type: String?,
    @SerializedName("items") val items: List<Item>
) {
    class Item(
        @SerializedName("title") val title: String,
        @SerializedName("subtitle") val subtitle: String?,
        @SerializedName("image_url") val imageUrl: String?,
        @SerializedName("link_url") val linkUrl: String?
    )
}
