package com.belmemex.paoke.ui.customviews.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for image decoding classes, allowing the default {@link android.graphics.BitmapRegionDecoder}
 * decoder to be replaced with a custom class. Should be implemented with care if swapping out the default decoder.
 * The decoder instance will be reused and called from a background thread so should be thread safe. Methods which
 * read state don't need to be synchronized so long as they don't modify, but methods which modify state should
 * be synchronized.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder.
     *
     * @param context Application context, if you require a specific Activity context, store it in the implementation.
     * @param uri Image URI.
     * @return Dimensions of the full size image.
     * @throws Exception if initialisation fails.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     *
     * @param sRect Rectangle coordinates to load from the source image.
     * @param sampleSize Sample size to load from the source image.
     * @return The decoded region.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * Checks if the decoder has been initialised yet.
     *
     * @return {@code true} if initialised and ready.
     */
    boolean isReady();

    /**
     * Called when the image is no longer required. Use to clean up image source
     * resources, e.g. close streams.
     */
    void recycle();
}
