/*
 * Robolectric tests that drive wslib's player, recorder, location and picture-upload helpers
 * through their public calls and check what those helpers report back. The geocoder is replaced by
 * a shadow for every test, and one test also swaps in a media-recorder shadow. Tests build sound
 * fixtures with wav(), gather callback values into lists with into(), and use Services.idleUntil
 * to poll until the asynchronous work has reported. The player tests tie players to an activity
 * controller, so pausing, resuming and destroying that activity is how lifecycle handling is
 * exercised.
 */
package com.weltetra.wslib;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.WindowManager;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import com.luck.picture.lib.entity.LocalMedia;
import com.melnomex.manjusc.Services;
import com.melnomex.manjusc.utils.NativeLocationHelper;
import com.sun.net.httpserver.HttpServer;
import com.weltetra.wslib.exo.BVodHolder;
import com.weltetra.wslib.exo.EPlayer;
import com.weltetra.wslib.exo.EPlayerManager;
import com.weltetra.wslib.player.MusicPlayer;
import com.weltetra.wslib.player.PcmRecordUtils;
import com.weltetra.wslib.player.RecordUtils;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** wslib pictures, players, recorders and location, each through its own caller. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaTest.CityGeocoder.class)
public class MediaTest {
    /**
     * The Robolectric application; its cache directory holds every generated WAV and each
     * recording output.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's geocoder: one address at the asked point, in 杭州市. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Both geocoder overloads build their answer here, so the blocking lookup and the listener
         * lookup return the same single address, echoing the asked coordinates.
         */
        static List<Address> at(double lat, double lon) {
            Address a = new Address(Locale.CHINA);
            a.setLatitude(lat);
            a.setLongitude(lon);
            a.setLocality("杭州市");
            return List.of(a);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return at(lat, lon);
        }

        @Implementation
        protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener l) {
            // The listener form hands its result to the listener at once, on the calling thread.
            l.onGeocode(at(lat, lon));
        }
    }

    /** A recorder whose stop fails, as it does when nothing was captured; it keeps each one it stopped. */
    @Implements(MediaRecorder.class)
    public static class EmptyRecorder extends ShadowMediaRecorder {
        /**
         * Static, because Robolectric creates one shadow per recorder and the test must see them
         * all; the test that uses it clears it first.
         */
        static final List<ShadowMediaRecorder> stopped = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void stop() {
            // The recorder is recorded before the throw, so the test can count stop attempts even
            // though every stop fails.
            stopped.add(this);
            throw new RuntimeException("stop failed");
        }
    }

    /** A 16-bit mono 8 kHz PCM WAV of the given length. */
    private File wav(String name, int ms) throws Exception {
        // At 8000 samples a second and 2 bytes a sample, each millisecond needs 16 bytes; 3000 ms
        // gives n = 48000 data bytes after the 44-byte header.
        int n = 16 * ms;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 + n, which is the file length minus 8. The fmt chunk gives size 16, PCM
        // format 1, one channel, 8000 Hz, 16000 bytes a second, 2-byte blocks and 16 bits. The
        // data chunk then gives its size n.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n);
        // n/2 samples of a sine of amplitude 8000 with a period of 16π samples, about 159 Hz at 8
        // kHz.
        for (int i = 0; i < n / 2; i++) b.putShort((short) (8000 * Math.sin(i / 8.0)));
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), b.array());
        return f;
    }

    /**
     * Adapts a list into a Kotlin callback that appends each value it receives and returns Unit.
     */
    private static <T> Function1<T, Unit> into(List<? super T> list) {
        return t -> {
            list.add(t);
            return Unit.INSTANCE;
        };
    }

    /**
     * Longitude is fixed at 120.1, so fixes differ only in provider, latitude and accuracy; each
     * fix is stamped with the current time.
     */
    private static Location fix(String provider, double lat, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(120.1);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void ePlayerDrivesExoPlayerAndManagerPlaysOneIndex() throws Exception {
        String uri = Uri.fromFile(wav("v.wav", 3000)).toString();
        ActivityController<FragmentActivity> ac = Robolectric.buildActivity(FragmentActivity.class).setup();
        EPlayer p = new EPlayer(new PlayerView(ac.get()), true);
        ExoPlayer x = p.getPlayer();
        // Passing false loads the media without starting it; the wait below only needs the player
        // to reach STATE_READY.
        p.ready(uri, false);
        Services.idleUntil(() -> x.getPlaybackState() == Player.STATE_READY, 10);
        assertFalse(x.getPlayWhenReady());
        p.ready(uri, true);
        Services.idleUntil(x::isPlaying, 10);
        // Pausing the activity clears playWhenReady and resuming sets it again, so the player
        // follows the page lifecycle.
        ac.pause();
        assertFalse(x.getPlayWhenReady());
        ac.resume();
        assertTrue(x.getPlayWhenReady());
        // After handPause, the resume that follows must not restart playback.
        p.handPause();
        ac.pause().resume();
        assertFalse(x.getPlayWhenReady());
        p.play();
        // stop rewinds to position 0, and a later pause/resume cycle still leaves the player
        // stopped.
        p.stop();
        assertFalse(x.getPlayWhenReady());
        assertEquals(0, x.getCurrentPosition());
        ac.pause().resume();
        assertFalse(x.getPlayWhenReady());

        // Built on a resumed page; the second item is selected before the first has loaded.
        EPlayerManager m = new EPlayerManager(ac.get());
        // Two players for the same file at indexes 0 and 1, each with its own view.
        for (int i = 0; i < 2; i++) m.ready(i, uri, new PlayerView(ac.get()));
        ExoPlayer x0 = m.getPlayer(0).getPlayer(), x1 = m.getPlayer(1).getPlayer();
        m.play(0);
        assertTrue(x0.getPlayWhenReady());
        // Playing index 1 clears index 0's playWhenReady, so only one index plays at a time.
        m.play(1);
        assertFalse(x0.getPlayWhenReady());
        assertTrue(x1.getPlayWhenReady());
        // Destroying the activity releases the standalone player and both managed players.
        ac.pause().stop().destroy();
        assertTrue(x.isReleased() && x0.isReleased() && x1.isReleased());
    }

    @Test
    public void vodHolderKeepsScreenOnWhilePlayingOnly() throws Exception {
        // Served a second of sound every 50 ms, so the player is still loading ahead while it plays.
        byte[] data = Files.readAllBytes(wav("long.wav", 120_000).toPath());
        // Port 0 lets the system pick a free port, which is read back when building the URI.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/long.wav", ex -> {
            // The full length is declared up front, so the player knows the total size while bytes
            // keep trickling in.
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream o = ex.getResponseBody()) {
                // 16000 bytes is one second of this WAV. The 1,920,044-byte file goes out in 121
                // writes, which takes about 6 s at 50 ms each.
                for (int i = 0; i < data.length; i += 16_000) {
                    o.write(data, i, Math.min(16_000, data.length - i));
                    o.flush();
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // the player let go of the stream
            }
        });
        server.start();
        String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/long.wav";
        ActivityController<FragmentActivity> ac = Robolectric.buildActivity(FragmentActivity.class).setup();
        PlayerView view = new PlayerView(ac.get());
        // The override hands BVodHolder the view built on this activity; h.player is read only
        // after initView.
        BVodHolder h = new BVodHolder(view) {
            @Override
            public PlayerView playerView() {
                return view;
            }
        };
        h.initView();
        ExoPlayer x = h.player.getPlayer();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        h.player.ready(uri, true);
        Services.idleUntil(x::isPlaying, 10);
        // Idling the main looper applies window-flag changes made there before the flag is
        // checked.
        ShadowLooper.idleMainLooper();
        // FLAG_KEEP_SCREEN_ON is set while playing and must be gone once the player is paused.
        assertEquals(keepOn, ac.get().getWindow().getAttributes().flags & keepOn);
        h.player.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ac.get().getWindow().getAttributes().flags & keepOn);
        h.player.release();
        // stop(0) closes the server without waiting; the handler's catch absorbs the broken
        // stream.
        server.stop(0);
    }

    @Test
    public void musicPlayerReportsWavDuration() throws Exception {
        String path = wav("m.wav", 1500).getPath();
        // ShadowMediaPlayer needs media info registered for the path: a 1500 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        assertEquals(1500, MusicPlayer.Companion.audioDuration(path));
        List<String> events = new ArrayList<>();
        // The missing ".gone" file is tried first, then the real file.
        for (String file : new String[] {path + ".gone", path}) {
            MusicPlayer.Companion.path(file, (s, pos, dur) -> {
                events.add(s + "/" + dur);
                return Unit.INSTANCE;
            });
        }
        // Advances the main looper by two seconds so the queued player callbacks run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Each event is "state/duration". The missing file gives state -1, and 1500 appears only
        // on the state-2 event; every other event carries a duration of 1.
        assertEquals(List.of("-1/1", "0/1", "0/1", "2/1500", "1/1"), events);
    }

    @Test
    public void pcmRecordPausesResumesAndWritesMatchingWav() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        // A one-element array lets the test change the sample value that the recording thread's
        // source reads.
        byte[] level = {1};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] d, int off, int size, boolean blocking) {
                try {
                    // A 5 ms sleep per read paces the fake microphone, so buffers arrive gradually
                    // instead of in a tight loop.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // Each read is filled with the current level: bytes recorded before the pause are
                // 1 and bytes after the resume are 2.
                Arrays.fill(d, off, off + size, level[0]);
                return size;
            }
        });
        File out = new File(app.getCacheDir(), "rec.wav");
        List<Object> states = new CopyOnWriteArrayList<>();
        PcmRecordUtils.INSTANCE.start(app, out.getPath(), new PcmRecordUtils.Config(), (code, data) -> {
            // STATUS_BUFFER events arrive once per read, so they are left out and only state
            // changes are kept.
            if (code != PcmRecordUtils.State.STATUS_BUFFER) states.add(code + ":" + data);
            return Unit.INSTANCE;
        });
        Services.idleUntil(() -> states.size() == 1, 5);
        Thread.sleep(100);
        PcmRecordUtils.INSTANCE.pause();
        level[0] = 2;
        PcmRecordUtils.INSTANCE.resume();
        // Three states means start, the pause report and the second start have all arrived.
        Services.idleUntil(() -> states.size() == 3, 5);
        Thread.sleep(100);
        PcmRecordUtils.INSTANCE.stop();
        byte[] w = Files.readAllBytes(out.toPath());
        ByteBuffer h = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(w, 0, 4));
        // The RIFF size at offset 4 equals the length minus 8, and the data size at offset 40
        // equals the length minus 44, so the header is 44 bytes.
        assertEquals(w.length - 8, h.getInt(4));
        assertEquals(w.length - 44, h.getInt(40));
        // The default config: mono, 16 kHz, 2 bytes a frame.
        assertEquals(1, h.getShort(22));
        assertEquals(16000, h.getInt(24));
        // The byte rate is 16000 Hz × 2 bytes = 32000.
        assertEquals(32000, h.getInt(28));
        // The first data byte is 1 and the last is 2, so both segments are written, in order.
        assertEquals(1, w[44]);
        assertEquals(2, w[w.length - 1]);
        // Both pause and stop report state 3; stop then reports 0 with the output path.
        assertEquals(List.of("2:start", "3:已暂停任务", "2:start", "3:已暂停任务", "0:" + out.getPath()), states);
    }

    @Test
    public void pcmRecordLogsAReadFailureWithoutMessageAndStillStops() throws Exception {
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] d, int off, int size, boolean blocking) {
                // The exception has no message, which is the case under test.
                throw new IllegalStateException();
            }
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions escaping the recording thread are collected instead of ending the run; the
        // finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        List<Object> states = new CopyOnWriteArrayList<>();
        File out = new File(app.getCacheDir(), "failed.wav");
        try {
            PcmRecordUtils.INSTANCE.start(app, out.getPath(), new PcmRecordUtils.Config(), (code, data) -> {
                states.add(code + ":" + data);
                return Unit.INSTANCE;
            });
            Services.idleUntil(() -> states.size() == 1, 5);
            PcmRecordUtils.INSTANCE.stop();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        assertEquals(List.of(), crashes);
        // Even with every read failing, the callback still sees start, the pause report and the
        // finish with the path.
        assertEquals(List.of("2:start", "3:已暂停任务", "0:" + out.getPath()), states);
    }

    @Test
    @Config(shadows = EmptyRecorder.class)
    public void recordUtilsReleasesRecordersWhoseStopFails() {
        EmptyRecorder.stopped.clear();
        RecordUtils r = new RecordUtils(app);
        // Starts a recording with a null first argument and -1, and ignores the callback.
        r.start(null, -1, (s, t, path) -> Unit.INSTANCE);
        r.end();
        // Two recorders reached stop; each one must be released even though its stop threw.
        assertEquals(2, EmptyRecorder.stopped.size());
        for (ShadowMediaRecorder m : EmptyRecorder.stopped) assertEquals(ShadowMediaRecorder.STATE_RELEASED, m.getState());
    }

    @Test
    public void recordUtilsReportsPathAtTimeLimit() {
        List<String> events = new CopyOnWriteArrayList<>();
        RecordUtils r = new RecordUtils(app);
        // A limit of 1; each event is "state/time/path".
        r.start(null, 1, (s, t, path) -> {
            events.add(s + "/" + t + "/" + path);
            return Unit.INSTANCE;
        });
        Services.idleUntil(() -> events.size() == 3, 5);
        String path = r.release();
        // The path handed back by release is a record_<digits>.m4a file in the cache directory.
        assertTrue(path, path.matches(app.getCacheDir() + "/record_\\d+\\.m4a"));
        r.end();
        // The first event already carries the path. The time-limit event (state 2) reports it
        // again, and the final end adds a state-1 event with the path.
        assertEquals(List.of("3/0/" + path, "0/1/null", "1/1/null", "2/1/" + path, "1/1/" + path), events);
    }

    @Test
    public void locationUtilsStartsWithBestFixOrPlaceholderAndLooksUpAddress() {
        // The private getManager is called through reflection to reach the LocationManager that
        // LocationUtils uses.
        LocationManager lm = ReflectionHelpers.callInstanceMethod(LocationUtils.INSTANCE, "getManager");
        List<Location> got = new ArrayList<>();
        // Without location permissions, start still calls back, with a placeholder whose provider
        // is "unknown" and latitude is 0.
        LocationUtils.INSTANCE.start(into(got));
        assertEquals("unknown", got.get(0).getProvider());
        assertEquals(0.0, got.get(0).getLatitude(), 0);

        // Clears the static cached result, so the second start does a fresh lookup.
        ReflectionHelpers.setStaticField(LocationUtils.class, "isLastLocation", false);
        ReflectionHelpers.setStaticField(LocationUtils.class, "location", null);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // GPS has accuracy 50 at latitude 30.1, network has accuracy 10 at 30.2; start picks 30.2,
        // the fix with the smaller accuracy radius.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 30.1, 50));
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.2, 10));
        LocationUtils.INSTANCE.start(into(got));
        assertEquals(30.2, got.get(1).getLatitude(), 0);

        List<List<? extends Address>> found = new ArrayList<>();
        // Goes through CityGeocoder; the main looper is idled before the result is read.
        LocationUtils.INSTANCE.getAddress(30.2, 120.1, 1, into(found));
        ShadowLooper.idleMainLooper();
        assertEquals("杭州市", found.get(0).get(0).getLocality());
        // The locality and latitude come from the shadow, which echoes the asked point.
        assertEquals(30.2, found.get(0).get(0).getLatitude(), 0);
    }

    @Test
    public void nativeLocationHelperReportsLocationAndCity() {
        NativeLocationHelper helper = NativeLocationHelper.Companion.getInstance(app);
        List<String> got = new ArrayList<>();
        // The first request is made before the permission is granted and the second after, which
        // gives two distinct reports.
        for (int i = 0; i < 2; i++) {
            helper.requestLocationWithAddress((l, city) -> {
                got.add((l == null ? null : l.getLatitude()) + " " + city);
                return Unit.INSTANCE;
            });
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        }
        // The helper's private LocationManager is read by reflection so a fix can be injected into
        // it.
        LocationManager lm = ReflectionHelpers.getField(helper, "locationManager");
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.3, 5));
        ShadowLooper.idleMainLooper();
        // Without permission the helper reports a null location and a null city; with permission,
        // the simulated GPS fix yields its latitude and the shadow's city.
        assertEquals(List.of("null null", "30.3 杭州市"), got);
    }

    @Test
    public void picSelectorUploadJoinsReturnedNames() throws Exception {
        Services.start();
        PicSelector s = new PicSelector(Robolectric.buildActivity(FragmentActivity.class).get());
        List<String> urls = new CopyOnWriteArrayList<>();
        // With no selection, upload reports null.
        s.upload(into(urls));
        s.setSelResult(new ArrayList<>());
        for (String n : new String[] {"a.wav", "b.wav"}) s.getSelResult().add(LocalMedia.generateLocalMedia(wav(n, 10).getPath(), "audio/wav"));
        s.upload(into(urls));
        Services.idleUntil(() -> urls.size() == 2, 10);
        // Repeating the upload with an unchanged selection reports at once, because the next line
        // reads the third value without waiting.
        s.upload(into(urls));
        assertNull(urls.get(0));
        // Names are joined with a comma, each prefixed by digits and an underscore.
        assertTrue(urls.get(1), urls.get(1).matches("\\d+_a\\.wav,\\d+_b\\.wav"));
        assertEquals(urls.get(1), urls.get(2));
    }
}
