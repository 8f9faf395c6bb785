package com.galteren.android.core.util.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads an image (an http(s) URL, a file:// or content:// URI, or a plain file path) into an
 * ImageView with Picasso; the callback hears success or error.
 */
public class ImageHelper {

    /**
     * @param fit whether to scale the image down to the view's size
     */
    public static void loadFromURI(Context context, ImageView imageView, String uri, boolean fit, Callback callback) {
        // Without a view nothing loads, and the callback hears neither success nor error.
        if (imageView == null) {
            return;
        }
        // A null or empty uri reports an error at once and leaves the view as it was.
        if (uri == null || uri.length() == 0) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        RequestCreator request;
        // A leading "/" marks a plain file path. Anything else is parsed as a URI with its own
        // scheme.
        if (uri.startsWith("/")) {
            request = Picasso.with(context).load(new File(uri));
        } else {
            request = Picasso.with(context).load(Uri.parse(uri));
        }
        if (fit) {
            request = request.fit().centerInside();
        }
        request.into(imageView, callback);
    }
}
