// Stand-in for the uCrop module of PictureSelector (io.github.lucksiege:ucrop, not served by Maven
// Central here; com.yalantis:ucrop 2.2.0 is served but has no image engine): how the crop screen
// gets its pictures. The crop screen loads its source through the Uri form, bounded in size.
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

public interface UCropImageEngine {
    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    interface OnCallbackListener<T> {
        /** data is null when the image could not be loaded. */
        void onCall(T data);
    }
}
