// Stand-in for the uCrop module of PictureSelector (io.github.lucksiege:ucrop, not served by Maven
// Central here; com.yalantis:ucrop 2.2.0 is served but lacks UCropImageEngine and the
// PictureSelector-style of()/start()): starts UCropActivity for one image and the options it
// honours. The activity answers the starting fragment with the extras below, the keys
// PictureSelector's crop result reader looks for.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class UCrop {
    public static final int RESULT_ERROR = 96;

    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = "com.yalantis.ucrop.CropAspectRatio";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight";
    public static final String EXTRA_OUTPUT_OFFSET_X = "com.yalantis.ucrop.OffsetX";
    public static final String EXTRA_OUTPUT_OFFSET_Y = "com.yalantis.ucrop.OffsetY";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";
    static final String EXTRA_MAX_BITMAP_SIZE = "com.yalantis.ucrop.MaxBitmapSize";
    static final String EXTRA_DRAG_IMAGES = "com.yalantis.ucrop.DragCropImages";
    static final String EXTRA_DRAG_SMOOTH_TO_CENTER = "com.yalantis.ucrop.DragSmoothToCenter";
    static final String EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor";
    static final String EXTRA_DARK_STATUS_BAR_BLACK = "com.yalantis.ucrop.DarkStatusBarBlack";

    // The engine of the crop being started; an engine is no Parcelable, so it cannot ride the Intent.
    static UCropImageEngine startedEngine;

    private final Bundle extras = new Bundle();
    private UCropImageEngine imageEngine;

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /**
     * source is cropped into destination (a file Uri; .png gives a PNG, anything else a JPEG).
     * dataSource is the selector's list of picked paths; this crop handles the one source image.
     */
    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        if (dataSource != null && dataSource.size() > 1) {
            throw new IllegalArgumentException("this crop handles one image at a time, got " + dataSource.size());
        }
        return new UCrop(source, destination);
    }

    public UCrop setImageEngine(UCropImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.getOptionBundle());
        return this;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(context, UCropActivity.class);
        intent.putExtras(extras);
        return intent;
    }

    /** Opens the crop screen; the result arrives in fragment.onActivityResult with requestCode. */
    public void start(Context context, Fragment fragment, int requestCode) {
        startedEngine = imageEngine;
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    public static class Options {
        private final Bundle bundle = new Bundle();

        public Bundle getOptionBundle() {
            return bundle;
        }

        /** Whether the picture can be dragged under the crop frame. */
        public void isDragCropImages(boolean drag) {
            bundle.putBoolean(EXTRA_DRAG_IMAGES, drag);
        }

        /** Whether the crop frame stays in the middle; this crop screen always keeps it there. */
        public void isCropDragSmoothToCenter(boolean smooth) {
            bundle.putBoolean(EXTRA_DRAG_SMOOTH_TO_CENTER, smooth);
        }

        /** JPEG quality of the result, 0..100. */
        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        /** The largest width or height the source picture is loaded at. */
        public void setMaxBitmapSize(int size) {
            bundle.putInt(EXTRA_MAX_BITMAP_SIZE, size);
        }

        /** The crop frame's width:height. */
        public void withAspectRatio(float x, float y) {
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        }

        /** The result is scaled down to fit within width x height pixels. */
        public void withMaxResultSize(int width, int height) {
            bundle.putInt(EXTRA_MAX_SIZE_X, width);
            bundle.putInt(EXTRA_MAX_SIZE_Y, height);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        /** Dark status bar icons (for a light status bar colour). */
        public void isDarkStatusBarBlack(boolean dark) {
            bundle.putBoolean(EXTRA_DARK_STATUS_BAR_BLACK, dark);
        }
    }
}
