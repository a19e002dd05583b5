// Stand-in for androidx.camera.core.VideoCapture, the video use case of the old CameraX that
// PictureSelector's camerax module (io.github.lucksiege:camerax v3.10.0) was built against. CameraX
// 1.5.3 (pom.xml; Maven Central here serves no older one) no longer has it, and without it
// PictureCameraActivity fails in onCreate. Only the members the module calls. This device has no
// video recorder: startRecording answers onError through the given executor, stopRecording does
// nothing, and the use case cannot be bound to a camera.
package androidx.camera.core;

import android.net.Uri;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;

import java.io.File;
import java.util.concurrent.Executor;

public final class VideoCapture extends UseCase {
    /** The error code handed to onError; the module treats 2 and 6 as "recording too short". */
    private static final int NO_RECORDER = 0;

    private VideoCapture() {
        super(OptionsBundle::emptyBundle);
    }

    public void startRecording(OutputFileOptions options, Executor executor, OnVideoSavedCallback callback) {
        executor.execute(() -> callback.onError(NO_RECORDER, "no video recorder on this device", null));
    }

    public void stopRecording() {
    }

    @Override
    public UseCaseConfig<?> getDefaultConfig(boolean applyDefaultConfig, UseCaseConfigFactory factory) {
        return null;
    }

    @Override
    public UseCaseConfig.Builder<?, ?, ?> getUseCaseConfigBuilder(Config config) {
        throw new UnsupportedOperationException("no video recorder on this device");
    }

    public static final class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            return this;
        }

        public Builder setBitRate(int bitRate) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }

    public static final class OutputFileOptions {
        private OutputFileOptions() {
        }

        public static final class Builder {
            public Builder(File file) {
            }

            public OutputFileOptions build() {
                return new OutputFileOptions();
            }
        }
    }

    /** Never made here: nothing is recorded. */
    public static final class OutputFileResults {
        private OutputFileResults() {
        }

        public Uri getSavedUri() {
            return null;
        }
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }
}
