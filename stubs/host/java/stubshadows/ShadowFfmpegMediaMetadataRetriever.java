/*
 * Stands in for the device's video decoder behind MediaMetadataRetriever (Robolectric's own shadow
 * gives a frame only when a test added one, so Glide shows no video thumbnail). This shadow copies
 * the source it is given (a file descriptor, as Glide hands it) and takes the asked frame with the
 * host's `ffmpeg`, like a device; a source it cannot decode gives null, as on a device.
 * Registered in src/test/resources/robolectric.properties.
 */
package stubshadows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

@Implements(MediaMetadataRetriever.class)
public class ShadowFfmpegMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private File source;

    /** Copies the bytes from offset (the descriptor stays open and unmoved: it is the caller's). */
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            source = File.createTempFile("retriever", ".media");
            FileChannel in = new FileInputStream(fd).getChannel();
            try (FileOutputStream out = new FileOutputStream(source)) {
                long end = length > in.size() - offset ? in.size() : offset + length;
                for (long at = offset; at < end; ) at += in.transferTo(at, end - at, out.getChannel());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("the source could not be read", e);
        }
    }

    /** The frame at timeUs (the option is left to ffmpeg's seek); null when none can be decoded. */
    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (source == null) return null;
        File frame = new File(source.getPath() + ".png");
        try {
            Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                    "-ss", String.format(Locale.ROOT, "%.6f", Math.max(0, timeUs) / 1e6), "-i", source.getPath(),
                    "-frames:v", "1", frame.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return p.waitFor() == 0 && frame.isFile() ? BitmapFactory.decodeFile(frame.getPath()) : null;
        } catch (IOException | InterruptedException e) {
            return null;
        } finally {
            frame.delete();
        }
    }

    @Implementation
    protected void release() {
        if (source != null) source.delete();
        source = null;
    }
}
