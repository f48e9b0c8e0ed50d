package com.belmemex.paoke.ui.customviews.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes, allowing the default {@link android.graphics.BitmapFactory}
 * decoder
 * to be replaced with a custom class. Should be implemented with care if swapping out the default decoder. The
 * decoder instance will be reused and called from a background thread so should be thread safe.
 */
public interface ImageDecoder {

    /**
     * Decode an image. Illegal state conditions should cause an exception to be thrown.
     *
     * @param context Application context, if you require a specific Activity context, store it in the implementation.
     * @param uri Image URI.
     * @return The decoded bitmap.
     * @throws Exception if decode fails.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
