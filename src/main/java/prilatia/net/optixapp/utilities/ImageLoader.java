/*
 * Holds the Picasso instance it is constructed with.
 */
package prilatia.net.optixapp.utilities;

import com.squareup.picasso.Picasso;

public class ImageLoader {
    private final Picasso picasso;

    public ImageLoader(Picasso picasso) {
        this.picasso = picasso;
    }
}
