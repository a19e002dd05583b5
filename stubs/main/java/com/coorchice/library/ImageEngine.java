// Stand-in for the SuperTextView library (not served by Maven Central here): the app installs the
// engine that turns an image URL into a Drawable; load hands a request to it.
package com.coorchice.library;

import android.graphics.drawable.Drawable;

public final class ImageEngine {
    public interface Callback {
        void onCompleted(Drawable drawable);
    }

    public interface Engine {
        void load(String imageUrl, Callback callback);
    }

    private static Engine engine;

    private ImageEngine() {
    }

    public static void install(Engine imageEngine) {
        engine = imageEngine;
    }

    public static void load(String imageUrl, Callback callback) {
        if (engine == null) {
            throw new IllegalStateException("no image engine: call ImageEngine.install first");
        }
        engine.load(imageUrl, callback);
    }
}
