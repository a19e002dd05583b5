/*
 * Stands in for the device's speech engine (Robolectric's own TextToSpeech shadow never reports
 * init and writes the text itself, not audio). This shadow reports init SUCCESS on the main
 * looper, accepts Chinese, and synthesizeToFile speaks the text through the host's `espeak-ng`
 * (Mandarin voice "cmn") into the requested WAV file on an engine thread, reporting onStart and
 * onDone (onError when no audio was written) to the UtteranceProgressListener, like a device.
 * Registered in src/test/resources/robolectric.properties: shadows=stubshadows.ShadowEspeakTextToSpeech
 */
package stubshadows;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(TextToSpeech.class)
public class ShadowEspeakTextToSpeech extends ShadowTextToSpeech {
    private static final String TAG = "EspeakTextToSpeech";
    private static final String PROGRAM = "espeak-ng";
    private static final String MANDARIN_VOICE = "cmn";
    /** A WAV file with no samples is just its 44-byte header. */
    private static final long WAV_HEADER_BYTES = 44;

    private final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "espeak-tts");
        t.setDaemon(true);
        return t;
    });

    @Implementation
    @Override
    protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engineName,
                                   String packageName, boolean useFallback) {
        super.__constructor__(context, listener, engineName, packageName, useFallback);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
        }
    }

    /** Chinese is spoken by espeak-ng's Mandarin voice; other languages as Robolectric answers. */
    @Implementation
    @Override
    protected int isLanguageAvailable(Locale locale) {
        if (isChinese(locale)) {
            return TextToSpeech.LANG_AVAILABLE;
        }
        return super.isLanguageAvailable(locale);
    }

    @Implementation
    @Override
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
        if (isShutdown()) {
            return TextToSpeech.ERROR;
        }
        String id = utteranceId != null || params == null
                ? utteranceId : params.getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID);
        Locale language = getCurrentLanguage();
        String voice = language == null || isChinese(language) ? MANDARIN_VOICE : language.getLanguage();
        String words = text.toString();
        engine.execute(() -> {
            UtteranceProgressListener listener = getUtteranceProgressListener();
            if (listener != null) {
                listener.onStart(id);
            }
            boolean written = speak(voice, words, file);
            listener = getUtteranceProgressListener();
            if (listener == null || isShutdown()) {
                return;
            }
            if (written) {
                listener.onDone(id);
            } else {
                listener.onError(id, TextToSpeech.ERROR_SYNTHESIS);
            }
        });
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    @Override
    protected void shutdown() {
        super.shutdown();
        engine.shutdownNow();
    }

    /** Runs espeak-ng into the file; true when it wrote audio. */
    private static boolean speak(String voice, String words, File file) {
        file.delete();
        ProcessBuilder builder = new ProcessBuilder(PROGRAM, "-v", voice, "-w", file.getAbsolutePath(), "--", words)
                .redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
        Process process = null;
        try {
            process = builder.start();
            String output;
            try (InputStream in = process.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                in.transferTo(buffer);
                output = buffer.toString(StandardCharsets.UTF_8);
            }
            int rc = process.waitFor();
            // espeak-ng exits 0 even when it cannot write the file, so the file itself is checked.
            boolean written = rc == 0 && file.length() > WAV_HEADER_BYTES;
            if (!written) {
                Log.w(TAG, PROGRAM + " exit " + rc + " for " + file + ": " + output.trim());
            }
            return written;
        } catch (IOException e) {
            Log.w(TAG, PROGRAM + " could not run: " + e.getMessage());
            return false;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static boolean isChinese(Locale locale) {
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
