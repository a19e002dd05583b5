/*
 * Robolectric tests of the rules wslib's helpers depend on: VipInfo point spending, JUtils
 * key-path parsing, StringCache expiry, AIGC text and image watermarks, coupon countdown stopping,
 * PicSelector re-uploads, the WebView data folder suffix and failed geocoding below API 33. The
 * tests set up their own inputs, and those that run background work poll with Services.idleUntil
 * before checking results.
 */
package com.weltetra.wslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.melnomex.manjusc.Services;
import com.weltetra.wslib.LoginUtils.VipInfo;
import com.weltetra.wslib.net.JUtils;
import com.weltetra.wslib.net.StringCache;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The rules wslib's sign-in, VIP, coupon, upload, geocoding and start-up calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class WslibRulesTest {
    /**
     * A single cost entry: "ai_image" costs 10 points.
     */
    private static final List<VipInfo.PointConfig> COSTS = List.of(new VipInfo.PointConfig("ai_image", 10));

    /**
     * Builds a VipInfo from a level, free points, VIP points and costs, fixing the other fields.
     */
    private static VipInfo vip(String level, int free, int vipPoint, List<VipInfo.PointConfig> costs) {
        return new VipInfo(level, 0, 0, null, false, free, vipPoint, costs);
    }

    @Test
    public void canUseSpendsFromTheAccountsOwnPoints() {
        // With null costs, or no entry for the feature, nothing can be used.
        assertFalse(vip(null, 100, 100, null).canUse("ai_image"));
        assertFalse(vip(null, 100, 100, COSTS).canUse("ai_text"));
        // Without a level, only free points count: 10 free points cover a cost of 10, while 9 fail
        // even with 100 VIP points.
        assertTrue(vip(null, 10, 0, COSTS).canUse("ai_image"));
        assertFalse(vip(null, 9, 100, COSTS).canUse("ai_image"));
        // With level "1", only VIP points count: 10 succeeds and 9 fails even with 100 free
        // points.
        assertTrue(vip("1", 0, 10, COSTS).canUse("ai_image"));
        assertFalse(vip("1", 100, 9, COSTS).canUse("ai_image"));
    }

    @Test
    public void parseWalksNestedKeys() {
        String json = "{\"a\":{\"b\":{\"n\":5,\"s\":\"x\"}},\"arr\":[1]}";
        assertEquals(Integer.valueOf(5), JUtils.INSTANCE.parse(json, Integer.class, "a", "b", "n"));
        assertEquals("x", JUtils.INSTANCE.parse(json, String.class, "a", "b", "s"));
        // A path ending on an object returns that object's JSON text.
        assertEquals("{\"n\":5,\"s\":\"x\"}", JUtils.INSTANCE.parse(json, String.class, "a", "b"));
        // A missing key, a key step into an array, or malformed JSON all give null instead of
        // throwing.
        assertNull(JUtils.INSTANCE.parse(json, Integer.class, "a", "missing", "n"));
        assertNull(JUtils.INSTANCE.parse(json, Integer.class, "arr", "n"));
        assertNull(JUtils.INSTANCE.parse("{\"a\":", String.class, "a"));
    }

    @Test
    public void stringCacheExpires() {
        // The third argument sets the lifetime: 1 expires within seconds, while the -3 and 0
        // entries are still present at the end of the test.
        StringCache.INSTANCE.put("seconds", "v", 1L);
        StringCache.INSTANCE.put("days", "d", -3L);
        StringCache.INSTANCE.put("kept", "k", 0L);
        assertEquals("v", StringCache.INSTANCE.get("seconds", String.class));
        Services.idleUntil(() -> StringCache.INSTANCE.get("seconds", String.class) == null, 5);
        List<String> stale = new ArrayList<>();
        // The callback form still hands back an expired value, with valid set to false, so the
        // result is "falsev".
        StringCache.INSTANCE.<String>get("seconds", (Type) String.class, (valid, value) -> {
            stale.add(valid + value);
            return Unit.INSTANCE;
        });
        assertEquals(List.of("falsev"), stale);
        assertEquals("d", StringCache.INSTANCE.get("days", String.class));
        assertEquals("k", StringCache.INSTANCE.get("kept", String.class));
    }

    @Test
    public void textWatermarkRoundTrip() {
        String marked = AIGC.INSTANCE.text("你好");
        // The mark is appended after the original text, so the result starts with it and is
        // longer.
        assertTrue(marked.startsWith("你好") && marked.length() > 2);
        // The extracted watermark is JSON that parses into AIGCMetaData.
        AIGC.AIGCMetaData meta = JUtils.INSTANCE.parse(AIGC.INSTANCE.extractWatermark(marked), AIGC.AIGCMetaData.class);
        assertEquals("1", meta.getServiceProvider());
        assertEquals("official", meta.getContentID());
        assertEquals("AIGC", meta.getLabel());
        // Any payload survives embed then extract; text without a mark gives null.
        assertEquals("密文", AIGC.INSTANCE.extractWatermark(AIGC.INSTANCE.embedWatermark("a", "密文")));
        assertNull(AIGC.INSTANCE.extractWatermark("plain"));
    }

    @Test
    public void imageGetsOneExifMark() throws Exception {
        File file = File.createTempFile("aigc", ".jpg");
        // An 8×8 JPEG with no description tag.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        AIGC.INSTANCE.image(file);
        String mark = new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
        assertTrue(mark.startsWith("AIGC{"));
        // substring(4) drops the "AIGC" prefix, leaving the JSON that holds Label and ProduceID.
        assertEquals(Integer.valueOf(1), JUtils.INSTANCE.parse(mark.substring(4), Integer.class, "Label"));
        assertEquals("official", JUtils.INSTANCE.parse(mark.substring(4), String.class, "ProduceID"));

        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "AIGC by hand");
        exif.saveAttributes();
        // A description that already starts with "AIGC" is left unchanged, so an image carries
        // only one mark.
        AIGC.INSTANCE.image(file);
        assertEquals("AIGC by hand", new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        file.delete();
    }

    private static <T> Function1<T, Unit> into(List<? super T> list) {
        return t -> {
            list.add(t);
            return Unit.INSTANCE;
        };
    }

    @Test
    public void clearedCouponStopsItsCountdown() throws Exception {
        List<Integer> states = new CopyOnWriteArrayList<>();
        CouponUtils coupon = new CouponUtils(RuntimeEnvironment.getApplication(), () -> Unit.INSTANCE, () -> Unit.INSTANCE, (s, t) -> {
            states.add(s);
            return Unit.INSTANCE;
        });
        coupon.doGetCoupon();
        // Waits until the countdown has reported more than three states.
        Services.idleUntil(() -> states.size() > 3, 5);
        coupon.clearCoupon();
        int cleared = states.size();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        // After 100 ms and a main-looper idle, no new state has arrived, so clearing stopped the
        // countdown.
        assertEquals(cleared, states.size());
        // The last state reported is END.
        assertEquals(CouponUtils.State.END, (int) states.get(cleared - 1));
    }

    @Test
    public void picSelectorUploadsAgainAfterANewVideoOrARemoval() throws Exception {
        Services.start();
        Application app = RuntimeEnvironment.getApplication();
        LocalMedia[] m = new LocalMedia[3];
        for (int i = 0; i < 3; i++) {
            File f = new File(app.getCacheDir(), "p" + i + ".mp4");
            // Three 3-byte files stand in as videos p0, p1 and p2.
            Files.write(f.toPath(), new byte[] {1, 2, 3});
            m[i] = LocalMedia.generateLocalMedia(f.getPath(), "video/mp4");
        }
        PicSelector s = new PicSelector(Robolectric.buildActivity(FragmentActivity.class).get());
        List<String> urls = new CopyOnWriteArrayList<>();
        s.setSelResult(new ArrayList<>(List.of(m[0], m[1])));
        s.upload(into(urls));
        Services.idleUntil(() -> urls.size() == 1, 10);
        // After a removal, upload runs again and reports only the remaining p1.
        s.remove(m[0]);
        s.upload(into(urls));
        Services.idleUntil(() -> urls.size() == 2, 10);
        assertTrue(urls.get(1), urls.get(1).matches("\\d+_p1\\.mp4"));

        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1000L); // no picker opened just before
        s.vod(null, false); // the user picks p2.mp4
        // Delivers the picker result as if the user chose p2.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(m[2])));
        s.upload(into(urls));
        Services.idleUntil(() -> urls.size() == 3, 10);
        // The new upload holds only p2, so the picked result replaced the earlier selection.
        assertTrue(urls.get(2), urls.get(2).matches("\\d+_p2\\.mp4"));
    }

    @Test
    public void webViewDataFolderIsTheSameOnEveryLaunch() {
        // WebViewFactory's data directory suffix is read by reflection and must equal the process
        // name.
        Object suffix = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.webkit.WebViewFactory"), "getDataDirectorySuffix");
        assertEquals(Application.getProcessName(), suffix);
    }

    /** A device below API 33 whose geocoder cannot reach its service. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
            throw new IOException("grpc failed");
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            throw new IOException("grpc failed");
        }
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void failedGeocodingBelowApi33ReportsNoAddress() {
        List<List<? extends Address>> found = new CopyOnWriteArrayList<>();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 32 so LocationUtils takes its below-33 path, where the shadowed
        // calls throw; the finally block restores it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            LocationUtils.INSTANCE.getAddress(30.2, 120.1, 1, into(found));
            LocationUtils.INSTANCE.getAddress(new Location("gps"), 1, into(found));
            LocationUtils.INSTANCE.getAddress("西湖", 1, into(found));
            Services.idleUntil(() -> found.size() == 3, 5);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Each of the three lookups reports an empty list instead of failing.
        assertEquals(List.of(List.of(), List.of(), List.of()), found);
    }
}
